/*
 * Restyles a region of a StyledText through the subclass's applyStyle. It covers the region with
 * the existing ranges plus plain ranges for the unstyled gaps, lets applyStyle change each one,
 * merges adjacent ranges that end up similar, and writes them all back in one setStyleRanges call.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

public abstract class StyleRangeApplier
{
	private final StyledText text;

	protected abstract void applyStyle(final StyleRange range);

	protected StyleRangeApplier(final StyledText text)
	{
		this.text = text;
	}

	public void applyToAll()
	{
		applyRange(0, text.getCharCount());
	}

	public void applyRange(final int offset, final int length)
	{
		if (length == 0)
			return;
		final List ranges = collectRanges(offset, length, text);
		StyleRange stylable = null;
		for (int i = 0; i < ranges.size(); i++)
		{
			final StyleRange range = (StyleRange)ranges.get(i);
			applyStyle(range);
			// A merge extends the previous range and removes this one; i-- keeps the loop from
			// skipping the element that shifts into this slot.
			if ((stylable != null) && ((stylable.start + stylable.length) == range.start) && stylable.similarTo(range))
			{
				stylable.length += range.length;
				ranges.remove(i);
				i--;
			}
			else
				stylable = range;
		}

		// split into offset/length pairs and position-less styles
		final StyleRange[] styles = (StyleRange[])ranges.toArray(new StyleRange[ranges.size()]);
		// Each style's start and length move into this array as a pair. For two styles at 0..2 and
		// 2..6 it holds 0,2,2,4.
		final int[] indents = new int[2 * styles.length];
		int index = 0;
		for (final StyleRange style : styles)
		{
			indents[index++] = style.start;
			indents[index++] = style.length;
			style.start = 0;
			style.length = 0;
		}
		text.setStyleRanges(offset, length, indents, styles);
	}

	private static List collectRanges(final int start, final int length, final StyledText text)
	{
		final List ranges = new ArrayList();
		final StyleRange[] list = text.getStyleRanges(start, length);
		int pos = start;
		for (final StyleRange range : list)
		{
			// Gaps become plain ranges. Example: region 0..10 with one range at 2..4 yields plain
			// 0..2, the range, and a trailing plain range 4..10 added below.
			if (pos < range.start)
			{
				final StyleRange plain = new StyleRange();
				plain.start = pos;
				plain.length = range.start - pos;
				ranges.add(plain);
			}
			ranges.add(range);
			pos = range.start + range.length;
		}
		if (pos < start + length)
		{
			final StyleRange plain = new StyleRange();
			plain.start = pos;
			plain.length = (start + length) - pos;
			ranges.add(plain);
		}
		return ranges;
	}
}
