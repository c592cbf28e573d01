package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Document.
 * A document is a long text. It has functionality for modifications,
 * line-based access etc.
 */
public interface TextDocument
{
	/**
	 * Get the overall buffer length.
	 *
	 * @return Length of buffer.
	 */
	int length();

	/**
	 * Get a specified part of the buffer.
	 *
	 * @param start Start offset of desired text.
	 * @param length Length of desired text.
	 */
	@NotNull
	public String getText(int start, int length);

	/**
	 * Get the line of the document that is covered
	 * by the char at the specified offset.
	 * <p>
	 * The number of needed steps is
	 * logarithmic in number of lines.
	 * </p>
	 *
	 * @param offset Offset in document.
	 */
	int getLineOfOffset(int offset);

	/**
	 * Get the start of the specified line.
	 * This is an O(1) operation.
	 *
	 * @param line Line number to get. Must be less
	 * than the number of lines as returned by
	 * {@link #getLineCount}.
	 */
	int getLineStart(int line);

	/**
	 * Get the start and length of the specified line.
	 *
	 * @param line Line number to get. Must be less
	 * than the number of lines as returned by
	 * {@link #getLineCount}.
	 */
	@NotNull
	Span getLineSpan(int line);

	/**
	 * Get the number of lines in the whole buffer.
	 * This is an O(1) operation.
	 *
	 * @return Number of lines, one more than the
	 * number of line breaks.
	 */
	int getLineCount();

	/**
	 * Return the number of line breaks in a part of this document.
	 *
	 * @param offset The offset of the part of this document.
	 * @param length The length of the part of this document.
	 *
	 * @return The number of line breaks of this part of the document.
	 */
	int countLineBreaksIn(int offset, int length);

	/**
	 * Return the number of line breaks in a text.
	 *
	 * @param text The text to check.
	 *
	 * @return The number of line breaks in the argument text.
	 */
	int countLineBreaks(String text);

	/**
	 * Set the text of the document.
	 *
	 * @param text New text.
	 */
	void setText(@NotNull String text);

	/**
	 * Replace a part of this document.
	 *
	 * @param offset The offset at which the replacement is started.
	 * @param length The length of the part to be replaced.
	 * @param text The text that replaces the old text.
	 */
	void replace(int offset, int length, String text);

	/**
	 * Add a document change listener.
	 */
	void addListener(@NotNull DocumentChangeListener listener);

	/**
	 * Remove document change listener.
	 */
	void removeListener(@NotNull DocumentChangeListener listener);
}
