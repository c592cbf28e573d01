/*
 * Keeps an ordered list of Line entries indexed by line number, each with absolute start, length
 * including its break, and break text. LineIndex runs binary searches, lookups and in-place edits
 * over it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class LineSpanList
{
	private final List items = new ArrayList();

	public LineSpanList()
	{
	}

	public String toString()
	{
		return String.valueOf(items.size());
	}

	public int size()
	{
		return items.size();
	}

	public int compareOffset(int line, int offset)
	{
		Line entry = (Line) items.get(line);
		int delta = offset - entry.start;
		if (delta < 0) return -1;
		// Example: for a line with start 10 and length 5, offset 9 gives -1, offsets 10 to 14 give
		// 0, and 15 gives 1.
		return (delta < entry.length ? 0 : 1);
	}

	public int startOf(int line)
	{
		return ((Line) items.get(line)).start;
	}

	public int lengthOf(int line)
	{
		return ((Line) items.get(line)).length;
	}

	public String textOf(int line)
	{
		return ((Line) items.get(line)).text;
	}

	public Span spanOf(int line)
	{
		Line entry = (Line) items.get(line);
		// The span leaves out the break, so "abcd\r\n" at 20 gives start 20, length 4.
		return Ranges.newRange(entry.start, entry.length - entry.text.length());
	}

	public void clear()
	{
		items.clear();
	}

	public void insert(int idx, int start, int length, String text)
	{
		items.add(idx, new Line(start, length, text));
	}

	public int endOf(int line)
	{
		Line entry = (Line) items.get(line);
		// This is the first offset after the line's break.
		return entry.start + entry.length;
	}

	public void removeAt(int line)
	{
		items.remove(line);
	}

	public void update(int line, int start, int length)
	{
		// Only the position changes; the break text is final.
		Line entry = (Line) items.get(line);
		entry.start = start;
		entry.length = length;
	}

	public void shiftFrom(int startLine, int shift)
	{
		// Only starts change, and the cost grows with the number of following entries.
		for (int i = startLine; i < items.size(); i++)
		{
			Line entry = (Line) items.get(i);
			entry.start += shift;
		}
	}
}
