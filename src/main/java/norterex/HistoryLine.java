/*
 * Immutable record of a span from start to end, tied to the SegmentBuilder that made it and marked
 * primary or not; getLength is end minus start, so 4 to 9 gives 5.
 */
package norterex;

public final class HistoryLine
{

	private final int start;
	private final int end;
	private final SegmentBuilder owner;
	private final boolean primary;

	public HistoryLine(SegmentBuilder segmentBuilder, int start, int end, boolean primary)
	{
		this.start = start;
		this.end = end;
		this.owner = segmentBuilder;
		this.primary = primary;
	}

	public SegmentBuilder getOwner()
	{
		return owner;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}

	public int getLength()
	{
		return end - start;
	}

	public boolean isPrimary()
	{
		return primary;
	}

}
