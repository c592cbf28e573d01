package norterex;

/**
 * A line break.
 */
final class LineBreak
{
	/**
	 * Offset of the first character of the line break.
	 * The number of characters depends on the length
	 * of the line break.
	 */
	public final int offset;

	/**
	 * The line break text, "\n", "\r\n" or "\r".
	 */
	public final String text;

	/**
	 * Construct a new LineBreak.
	 *
	 * @param offset Offset of line break in "text".
	 * @param length Length of the line break (1 or 2).
	 * @param text Text in which the line break occurs.
	 */
	public LineBreak(int offset, int length, String text)
	{
		if (offset < 0) throw new IllegalArgumentException();
		if (length < 1) throw new IllegalArgumentException();
		if (length > 2) throw new IllegalArgumentException();
		// The break must lie wholly inside the text it was found in.
		if (offset + length > text.length()) throw new IllegalArgumentException();

		this.offset = offset;
		// Only the break characters are kept, not the whole source string.
		this.text = text.substring(offset, offset + length);
	}

	/**
	 * Get the length of the line break.
	 *
	 * @return The length of the line break.
	 */
	public int length()
	{
		return text.length();
	}

}
