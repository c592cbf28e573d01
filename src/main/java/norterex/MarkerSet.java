package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A set of markers.
 */
final class MarkerSet implements MarkerTracker
{
	/**
	 * The markers in this marker set.
	 */
	private final List markers;

	/**
	 * Bias for marker.
	 */
	final Bias bias;

	/**
	 * The overall length.
	 */
	private int length;

	/**
	 * Create a new MarkerSet with a bias.
	 *
	 * @param bias Bias for markers within a replaced range.
	 */
	public MarkerSet(@NotNull Bias bias)
	{
		if (bias == null) throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
		this.markers = new ArrayList();
		this.bias = bias;
	}

	/**
	 * Reset all markers after whole-text operations.
	 */
	public void reset(String text)
	{
		// Clears every marker; markers are not carried over a whole-text reset.
		length = text.length();
		Checks.check();
		markers.clear();
	}

	/**
	 * Shift markers because of a replace operation.
	 */
	public void shift(int position, int oldLength, int newLength)
	{
		if (position < 0) throw new IllegalArgumentException();
		if (oldLength < 0) throw new IllegalArgumentException();
		if (newLength < 0) throw new IllegalArgumentException();

		final int end = position + oldLength;
		// Length is tracked here independently and must match the document's for this check to
		// hold.
		if (end > length) throw new IllegalArgumentException();

		final int shift = newLength - oldLength;
		final int oldEnd = position + oldLength;
		final int newEnd = position + newLength;

		// Relies on markers being sorted by offset; the search starts at the first marker that can
		// be affected.
		for (int i = findIndex(position); i < markers.size(); i++)
		{
			OffsetMarker m = (OffsetMarker) markers.get(i);
			// Both ends are inclusive, so a marker just at the end of the replaced range is also
			// moved by bias.
			if (m.offset <= oldEnd && m.offset >= position)
			{
				// Markers within the replaced range move to its start
				// or to the end of the new text, depending on the bias.
				m.offset = bias == Bias.LEFT
					? position
					: newEnd;
			}
			else
			{
				m.offset += shift;
			}
		}

		length += shift;
	}

	private int findIndex(int offset)
	{
		if (markers.isEmpty()) return 0;
		int min = -1;
		int max = markers.size();
		while (true)
		{
			int idx = (min + max) / 2;
			// Stops once min and max are adjacent; max is then the first marker after the offset.
			if (idx == min || idx == max) break;
			OffsetMarker m = (OffsetMarker) markers.get(idx);
			int comparison = offset - m.offset;
			if (comparison == 0) return idx;
			if (comparison < 0)
			{
				max = idx;
			}
			else
			{
				min = idx;
			}
		}
		return max;
	}
}
