package norterex;

/**
 * The lines of one side of a unified-diff hunk: the first line number and the number of lines, as
 * in "-12,5".
 */
public final class BlockRange {
	private final int start;
	private final int count;

	public BlockRange(int start, int count) {
		this.start = start;
		this.count = count;
	}

	public int getStart() {
		return start;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return start + "," + count;
	}
}
