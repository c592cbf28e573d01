package norterex;

/**
 * A range of lines in the old (left) and the new (right) version of a file; each end is
 * inclusive.
 */
public final class DiffLineRange {

	private final int leftStart;
	private int leftEnd;
	private final int rightStart;
	private int rightEnd;

	public DiffLineRange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
		this.leftStart = leftStart;
		this.leftEnd = leftEnd;
		this.rightStart = rightStart;
		this.rightEnd = rightEnd;
	}

	public int getLeftStart() {
		return leftStart;
	}

	public int getLeftEnd() {
		return leftEnd;
	}

	public int getRightStart() {
		return rightStart;
	}

	public int getRightEnd() {
		return rightEnd;
	}

	/**
	 * Takes the next line of both sides into the range.
	 */
	public void extend() {
		leftEnd++;
		rightEnd++;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DiffLineRange)) {
			return false;
		}
		final DiffLineRange other = (DiffLineRange) obj;
		return leftStart == other.leftStart && leftEnd == other.leftEnd && rightStart == other.rightStart && rightEnd == other.rightEnd;
	}

	@Override
	public int hashCode() {
		return ((leftStart * 31 + leftEnd) * 31 + rightStart) * 31 + rightEnd;
	}

	@Override
	public String toString() {
		return "[" + leftStart + "," + leftEnd + ") -> [" + rightStart + "," + rightEnd + ")";
	}
}
