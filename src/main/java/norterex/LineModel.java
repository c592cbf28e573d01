package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A list of {@link Line} definitions. This list is used
 * to manage the lines in a document.
 */
public interface LineModel
{
	/**
	 * Get the line that is covered by the char at the specified offset.
	 *
	 * @param offset The offset of the char.
	 *
	 * @return The line of the specified offset.
	 */
	int lineOfOffset(int offset);

	/**
	 * Get the start of the specified line.
	 *
	 * @param line Line number to get. Must be less than
	 *	the number of lines as returned by {@link #lineCount}.
	 *
	 * @return Offset of line start.
	 */
	int lineStart(int line);

	/**
	 * Get the start and length of the specified line.
	 *
	 * @param line Line number to get. Must be less than
	 * the number of lines as returned by {@link #lineCount}.
	 *
	 * @return Span of line, start at line start.
	 */
	@NotNull
	Span lineSpan(int line);

	/**
	 * Get the number of lines in the whole buffer.
	 *
	 * @return Number of lines, one more than the
	 * number of line breaks.
	 */
	int lineCount();

	/**
	 * Return the number of line breaks in a part of a document.
	 *
	 * @param position The offset of the part of the document.
	 * @param length The length of the part of the document.
	 *
	 * @return The number of line breaks of the document part.
	 */
	int countLineBreaksIn(int position, int length);

	/**
	 * Return the number of line breaks in a text.
	 *
	 * @param text The text to check.
	 *
	 * @return The number of line breaks in the argument text.
	 */
	int countLineBreaks(@NotNull String text);

	/**
	 * Reset data from whole text.
	 *
	 * @param text New text.
	 */
	void reset(@NotNull String text);

	/**
	 * Syncronize the model with the document.
	 *
	 * @param position The offset where the replacement starts.
	 * @param oldLength The length of the area to replace.
	 * @param newText The new text that replaces the old text.
	 */
	void replace(int position, int oldLength, @NotNull String newText);
}
