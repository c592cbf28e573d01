package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one entry per line break; the last line has no entry and is described only by
 * lastLineStart and length, so lineCount is entries plus one.
 */
public final class LineIndex implements LineModel
{
	private final LineSpanList lines = new LineSpanList();
	private int lastLineStart;
	private int length;

	public int lineOfOffset(int offset)
	{ // O(log(lines))
		if (offset < 0) throw new IllegalArgumentException();
		if (offset > length) throw new IllegalArgumentException();

		int low = 0;
		int high = lines.size();

		// Fast path for offsets in the last line
		if (offset >= lastLineStart) return high;

		while (true)
		{
			int mid = (low + high) / 2;
			// Negative means the offset lies before line mid, zero inside it (break included),
			// positive after it.
			int found = lines.compareOffset(mid, offset);
			if (found == 0)
			{
				return mid;
			}
			else if (found < 0)
			{
				// Once the range has shrunk to nothing the lower bound is the answer.
				if (mid == high)
				{
					return low;
				}
				high = mid;
			}
			else
			{
				low = mid + 1;
			}
		}
	}

	public int lineStart(int line)
	{ // O(1)
		if (line < 0) throw new IllegalArgumentException();
		int count = lines.size();
		if (line > count) throw new IllegalArgumentException();

		// Special handling for last line
		if (line == count) return lastLineStart;
		return lines.startOf(line);
	}

	public int lineLength(int line)
	{
		if (line < 0) throw new IllegalArgumentException();
		int count = lines.size();
		if (line > count) throw new IllegalArgumentException();

		// Special handling for last line
		if (line == count)
		{
			return length - lastLineStart;
		}
		else
		{
			return lines.lengthOf(line);
		}
	}

	@NotNull
	public String lineText(int line)
	{
		if (line < 0) throw new IllegalArgumentException();
		int count = lines.size();
		if (line > count) throw new IllegalArgumentException();

		// Special handling for last line
		if (line == count) return "";
		String s = lines.textOf(line);
		if (s == null) throw new IllegalStateException("@NotNull method must not return null");
		return s;
	}

	@NotNull
	public Span lineSpan(int line)
	{
		if (line < 0) throw new IllegalArgumentException();
		int count = lines.size();
		if (line > count) throw new IllegalArgumentException();

		// Special handling for last line
		if (line == count)
		{
			// The last line spans up to the end of the text, e.g. lastLineStart 10 and length 14
			// give span 10+4.
			Span span = Ranges.newRange(lastLineStart, length - lastLineStart);
			if (span == null) throw new IllegalStateException("@NotNull method must not return null");
			return span;
		}

		Span span = lines.spanOf(line);
		if (span == null) throw new IllegalStateException("@NotNull method must not return null");
		return span;
	}

	public int lineCount()
	{ // O(1)
		return lines.size() + 1;
	}

	public int countLineBreaksIn(int offset, int length)
	{ // 0(number of lines in span)
		if (offset < 0 || length < 0) throw new IllegalArgumentException();
		int end = offset + length;
		if (end > this.length) throw new IllegalArgumentException();

		int firstLine = lineOfOffset(offset);
		Span firstLineSpan = lineSpan(firstLine);
		// A range ending within the first line's content, before its break, holds no break.
		if (end <= firstLineSpan.start() + firstLineSpan.length()) return 0;

		int lastLine = lineOfOffset(end);
		return lastLine - firstLine;
	}

	public int countLineBreaks(@NotNull String text)
	{ // 0(number of lines in text)
		if (text == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		int lineBreaks = 0;
		// Counting resumes after each break, so "\r\n" counts once, "\n\r" twice.
		for (LineBreak lb = nextLineBreak(0, text); lb != null; lb = nextLineBreak(lb.offset + lb.length(), text)) lineBreaks++;
		return lineBreaks;
	}

	public void reset(@NotNull String text)
	{ // O(number of lines in text)
		if (text == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		lines.clear();
		length = text.length();

		int nextStart = 0;
		// Line index for the next insert.
		int nextIndex = 0;
		for (LineBreak lb = nextLineBreak(nextStart, text); lb != null; lb = nextLineBreak(nextStart, text))
		{
			// Each stored length includes the break, e.g. "ab\ncd" stores one line 0+3 with text
			// "\n".
			lines.insert
			(
				nextIndex,
				nextStart,
				lb.offset - nextStart + lb.length(),
				lb.text
			);
			nextIndex++;
			nextStart = lb.offset + lb.length();
		}

		// Set start of last line
		lastLineStart = nextStart;
	}

	public void replace(int position, int oldLength, @NotNull String newText)
	{ // O(number of lines in span + number of lines)
		if (newText == null) throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
		int end = position + oldLength;
		if (position < 0 || oldLength < 0 || end > length) throw new IllegalArgumentException();

		// Lines where position and end lie in.
		// The replace only touches these lines and the ones between.
		int firstLine = lineOfOffset(position);
		// Found before any list change, so both lines refer to the old layout.
		int lastLine = lineOfOffset(end);

		// Consistency check
		Span firstLineSpan = lineSpan(firstLine);
		// Replacing only half of a "\r\n" pair would leave the index with breaks the text does not
		// have.
		if (Ranges.compareToRange(firstLineSpan, position, true) != 0) throw new IllegalArgumentException("Start must not be within line separators");
		if (Ranges.compareToRange(lineSpan(lastLine), end, true) != 0) throw new IllegalArgumentException("End must not be within line separators");

		// Remember the end offset of the last affected line;
		// it is needed for the length of the updated line.
		int lastLineEnd;
		if (lastLine < lines.size())
		{
			// Not beyond the lines
			lastLineEnd = lines.endOf(lastLine);
		}
		else
		{
			// Beyond the lines:
			lastLineEnd = length;
		}

		// Delete the affected lines except the last one;
		// they are inserted again from the new text.
		for (int line = firstLine; line < lastLine; line++)
		{
			// Always removes at firstLine because each removal moves the next line down to that
			// index.
			lines.removeAt(firstLine);
		}

		// Start index in newText
		int newTextStart = 0;
		// Offset for the newly inserted lines.
		// Needed later for the recalculation of lastLineStart.
		int newLineStart = firstLineSpan.start();
		// Text of the first line before the change; only the
		// first inserted line contains it.
		int nextLength = position - newLineStart;

		// Insert new lines starting at the first affected line.
		int nextIndex = firstLine;

		for (LineBreak lb = nextLineBreak(newTextStart, newText); lb != null; lb = nextLineBreak(newTextStart, newText))
		{
			lines.insert
			(
				nextIndex,
				newLineStart,
				lb.offset - newTextStart + lb.length() + nextLength,
				lb.text
			);
			nextIndex++;
			newLineStart += nextLength + lb.offset + lb.length() - newTextStart;
			newTextStart += lb.offset + lb.length() - newTextStart;
			nextLength = 0;
		}

		// Update start and size of line that contains the last part of the replace
		// Difference between new and old text length
		int shrink = newText.length() - oldLength;
		if (nextIndex < lines.size())
		{
			// The line after the inserted breaks holds the leftover prefix, the rest of new text
			// after its last break and the old text from end to the old line end.
			int newLength = nextLength
				+ lastLineEnd
				- end
				+ newText.length()
				- newTextStart;
			lines.update(nextIndex, newLineStart, newLength);
			nextIndex++;
			// Every later line moves by the net length change, e.g. replacing 3 chars by 5 moves
			// them by 2.
			lines.shiftFrom(nextIndex, shrink);
			lastLineStart += shrink;
		}
		else
		{
			// No following line: the last line starts here
			lastLineStart = newLineStart;
		}

		this.length += shrink;
	}

	/**
	 * For debug purposes
	 */
	public String dump()
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lineCount(); i++)
		{
			s.append(lineStart(i));
			s.append('+');
			s.append(lineLength(i));
			s.append(lineText(i));
		}
		return s.toString();
	}

	@Nullable
	private LineBreak nextLineBreak(int offset, String text)
	{
		boolean carriageReturnFound = false;
		int textOffset = offset;
		while (textOffset < text.length())
		{
			char ch = text.charAt(textOffset);
			if (carriageReturnFound)
			{
				if (ch == '\n')
				{
					// A '\r' followed by '\n' forms one two-character break.
					return new LineBreak(textOffset - 1, 2, text);
				}
				else
				{
					// A lone '\r' is a break by itself; the next character is not consumed.
					return new LineBreak(textOffset - 1, 1, text);
				}
			}
			else
			{
				if (ch == '\r')
				{
					carriageReturnFound = true;
				}
				else if (ch == '\n')
				{
					return new LineBreak(textOffset, 1, text);
				}
			}
			textOffset++;
		}
		// End of string and previous character was '\r':
		// a single '\r' line break.
		if (carriageReturnFound)
		{
			return new LineBreak(textOffset - 1, 1, text);
		}
		return null;
	}
}
