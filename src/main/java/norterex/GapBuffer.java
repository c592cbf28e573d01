package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A text buffer for small edits.
 * <p>
 * The buffer can be imagined as
 * "<em>head</em><em>middle</em><em>tail</em>".
 * Edits inside <em>middle</em> are done in place as long as
 * <em>middle</em> stays below the maximum length. Other edits
 * rebuild <em>middle</em> around the edited location and move
 * the remaining text to <em>head</em> and <em>tail</em>.
 * </p>
 * <p>
 * Since edits typically happen around the user's cursor,
 * typing does not imply a copy of the complete text.
 * </p>
 */
public final class GapBuffer implements TextBuffer
{
	/**
	 * The buffer that contains the located text.
	 */
	private final StringBuilder middle = new StringBuilder();

	/**
	 * Length limit of <em>middle</em> for in-place edits.
	 */
	private final int maxLength;

	/**
	 * Amount of text before the edited location that is
	 * kept in <em>middle</em> when rebuilding.
	 */
	private final int minLength;

	/**
	 * Amount of text after the edited location that is
	 * kept in <em>middle</em> when rebuilding; the rest
	 * goes to <em>tail</em>.
	 */
	private final int tailLength;

	/**
	 * The buffer that contains the part that is located
	 * before <em>middle</em>.
	 */
	private String head = "";

	/**
	 * The buffer that contains the part that is located
	 * after <em>middle</em>.
	 */
	private String tail = "";

	/**
	 * Construct a new gap buffer with default parameters.
	 */
	public GapBuffer()
	{
		// Middle edits stay in place below 1000 chars; a rebuild keeps up to 100 chars before and
		// 200 after the change.
		this(1000, 100, 200);
	}

	/**
	 * Construct a new GapBuffer with custom parameters.
	 *
	 * @param max Length limit of middle for in-place edits.
	 * @param min Text before the edited location kept in middle
	 *	when rebuilding.
	 * @param tail Text after the edited location kept in middle
	 *	when rebuilding.
	 */
	public GapBuffer(int max, int min, int tail)
	{
		if (max < 1) throw new IllegalArgumentException();
		if (min < 1) throw new IllegalArgumentException();
		// Requires 1 <= min < tail < max.
		if (min >= tail) throw new IllegalArgumentException();
		if (max <= tail) throw new IllegalArgumentException();
		this.maxLength = max;
		this.minLength = min;
		this.tailLength = tail;
	}

	/**
	 * Get the overall length.
	 *
	 * @return The overall length of virtual string
	 *	"<em>head</em><em>middle</em><em>tail</em>".
	 */
	public int length()
	{
		return head.length() + middle.length() + tail.length();
	}

	@NotNull
	public String substring(int offset, int length)
	{
		if (offset < 0) throw new IllegalArgumentException();
		if (length < 0) throw new IllegalArgumentException();
		int end = offset + length;
		// All three parts share one offset space: head, then middle, then tail.
		if (end > length()) throw new IllegalArgumentException();

		// Special case: Everything in head
		if (end <= head.length())
		{
			String s = head.substring(offset, end);
			if (s == null) throw new IllegalStateException("@NotNull method must not return null");
			return s;
		}

		// Special case: No part in head, everything in tail
		int tailStart = tailStart();
		if (offset >= tailStart)
		{
			String s = tail.substring(offset - tailStart, end - tailStart);
			if (s == null) throw new IllegalStateException("@NotNull method must not return null");
			return s;
		}

		// General case. head, middle and tail may all be involved
		char[] c = new char[length];
		int i = 0;

		// head.substring(offset, offset + part1)
		if (length > 0)
		{
			if (offset < head.length())
			{
				int part1 = head.length() - offset;
				head.getChars(offset, offset + part1, c, i);
				i += part1;
				// After the head part the request starts at offset 0 of middle.
				offset = 0;
				length -= part1;
			}
			else
			{
				// The request starts past head; the offset becomes relative to middle.
				offset -= head.length();
			}
		}

		// middle.substring(offset, offset + part2)
		if (length > 0 && offset < middle.length())
		{
			int part2 = Math.min(length, middle.length() - offset);
			middle.getChars(offset, offset + part2, c, i);
			i += part2;
			offset = 0;
			length -= part2;
		}

		// tail.substring(offset, offset + part3)
		if (length > 0)
		{
			// Offset here is relative to the tail start.
			tail.getChars(offset, offset + length, c, i);
		}

		String s = new String(c);
		if (s == null) throw new IllegalStateException("@NotNull method must not return null");
		return s;
	}

	/**
	 * Replace the whole content with the text.
	 * @param text The new text.
	 */
	public void setText(@NotNull String text)
	{
		if (text == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		// Whole text goes to head, leaving middle empty, so the first edit always rebuilds.
		setParts(text, "", "");
	}

	/**
	 * Replace text at the specified location.
	 *
	 * @param offset The offset of the text.
	 * @param length The amount of characters to replace.
	 * @param newText Replacement text.
	 */
	public void replace(int offset, int length, @NotNull String newText)
	{
		if (newText == null) throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
		if (offset < 0) throw new IllegalArgumentException();
		if (length < 0) throw new IllegalArgumentException();
		int end = offset + length;
		if (end > length()) throw new IllegalArgumentException();

		// Fast path needs the whole replaced range inside middle and the result shorter than
		// maxLength.
		if (offset >= head.length()
			&& end <= head.length() + middle.length()
			&& middle.length() - length + newText.length() < maxLength)
		{
			// The change is only in middle buffer and the buffer
			// stays below its length limit
			offset -= head.length();
			middle.replace(offset, offset + length, newText);
		}
		else
		{
			// Change not only in middle or middle too long:
			// rebuild middle around the change.

			// Number of characters by which the text moves
			// right (positive) or left (negative).
			int shift = newText.length() - length;

			// Text before the change that stays in middle;
			// everything before it goes to head.
			int newMiddleLength = Math.max
			(
				0, Math.min
				(
					offset,
					minLength - Math.max(0, shift)
				)
			);
			// Head takes everything before the kept prefix.
			int headLength = Math.max(0, offset - newMiddleLength);
			int tailOffset = end;
			// Text after the change that stays in middle
			int tailLength = Math.min
			(
				length() - tailOffset,
				this.tailLength
			);
			// The rest goes to tail
			int overflowTailLength = (length() - tailOffset) - tailLength;

			// Get parts from the old text
			String newHead = substring(0, headLength);
			String newMiddlePart = substring(headLength, newMiddleLength);
			String newTailPart = substring(tailOffset, tailLength);
			String overflowTailPart = substring(length() - overflowTailLength, overflowTailLength);

			// Write new parts
			head = newHead;
			middle.setLength(0);
			middle.append(newMiddlePart);
			middle.append(newText);
			middle.append(newTailPart);
			tail = overflowTailPart;
		}
	}

	/**
	 * Set text parts.
	 * @param head Text before middle.
	 * @param middle	Middle part.
	 * @param tail Text following middle.
	 */
	public void setParts(@NotNull String head, @NotNull String middle, @NotNull String tail)
	{
		if (head == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		if (middle == null) throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
		if (tail == null) throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
		this.head = head;
		this.middle.setLength(0);
		this.middle.append(middle);
		this.tail = tail;
	}

	/**
	 * Get the offset of the first tail character
	 * in the whole text.
	 *
	 * @return The start position of the tail.
	 */
	private int tailStart()
	{
		return head.length() + middle.length();
	}
}
