/*
 * Holds one line entry: its absolute start offset, its length including the trailing line break,
 * and the break text itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class Line
{
	final String text;
	int start;
	int length;

	public Line(int start, int length, @NotNull String text)
	{
		if (text == null) throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
		if (start < 0) throw new IllegalArgumentException();
		// The length must cover at least the break, so "ab\r\n" is length 4 with text "\r\n".
		if (length < text.length()) throw new IllegalArgumentException();
		this.start = start;
		this.length = length;
		// Interning makes equal break strings share one instance.
		this.text = text.intern();
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(start);
		sb.append("+");
		sb.append(length);
		sb.append(" ");
		// The three break forms print as escapes so the output stays on one line.
		if ("\n".equals(text))
		{
			sb.append("\\n");
		}
		else if ("\r\n".equals(text))
		{
			sb.append("\\r\\n");
		}
		else if ("\r".equals(text))
		{
			sb.append("\\r");
		}
		else
		{
			sb.append(text);
		}
		return sb.toString();
	}
}
