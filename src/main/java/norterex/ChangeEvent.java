package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Event object for changes in {@link TextDocument}.
 */
public final class ChangeEvent
{
	/**
	 * The document that changed.
	 */
	public final TextDocument document;

	/**
	 * Start offset of the change.
	 */
	public final int offset;

	/**
	 * Length of the replaced part.
	 */
	public final int replacedLength;

	/**
	 * Text for the change.
	 */
	public final String text;

	/**
	 * Create a new ChangeEvent for a document change.
	 *
	 * @param document Document that changed.
	 * @param offset Start offset of the change.
	 * @param end Length of the replaced part.
	 * @param text New text.
	 */
	public ChangeEvent(@NotNull TextDocument document, int offset, int end, String text)
	{
		if (document == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		this.document = document;
		this.offset = offset;
		// The replaced length, e.g. 3 for replacing 3 chars.
		this.replacedLength = end;
		this.text = text;
	}

}
