/*
 * Groups HistoryLine spans made through addSpan and keeps the smallest start and largest end seen,
 * so getExtent covers all spans added. setParent links two builders to each other. The bounds
 * start at Integer.MAX_VALUE and Integer.MIN_VALUE, so the first span sets both. retainOnly
 * filters spans without recomputing the bounds.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class SegmentBuilder
{

	public static void retainOnly(SegmentBuilder segmentBuilder, Set set)
	{
		// Removes every span not contained in set, while minStart and maxEnd keep their old
		// values.
		segmentBuilder.spans.removeIf((Predicate<HistoryLine>) segment -> !set.contains(segment));
	}

	private final List spans = new ArrayList();
	private SegmentBuilder parent;
	private int minStart;
	private int maxEnd;

	public int getMinStart()
	{
		return minStart;
	}

	public int getMaxEnd()
	{
		return maxEnd;
	}

	public int getExtent()
	{
		// Call only after a span was added; with none, it computes Integer.MIN_VALUE minus
		// Integer.MAX_VALUE, which wraps to 1.
		return maxEnd - minStart;
	}

	public HistoryLine addSpan(int start, int end, boolean primary)
	{
		HistoryLine span = new HistoryLine(this, start, end, primary);
		spans.add(span);
		// The bounds only widen: spans 5..8 then 2..6 give minStart 2, maxEnd 8 and extent 6.
		minStart = Math.min(start, minStart);
		maxEnd = Math.max(end, maxEnd);
		return span;
	}

	@NotNull
	public SegmentBuilder getParent()
	{
		return parent;
	}

	public void setParent(SegmentBuilder segmentBuilder)
	{
		parent = segmentBuilder;
		// Links both ways, so the given builder's parent becomes this one.
		segmentBuilder.parent = this;
	}

	public HistoryLine getFirstSpan()
	{
		// Throws IndexOutOfBoundsException when no span has been added.
		return (HistoryLine) spans.get(0);
	}

	public HistoryLine getLastSpan()
	{
		return (HistoryLine) spans.get(spans.size() - 1);
	}

	{
		// The instance initializer runs before any constructor body, so the first addSpan replaces
		// both sentinels.
		minStart = Integer.MAX_VALUE;
		maxEnd = Integer.MIN_VALUE;
	}

}
