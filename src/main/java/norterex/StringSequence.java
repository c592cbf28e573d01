/*
 * Presents two strings as a diff source in which each char is one element, so the diff compares
 * characters instead of lines. Counts and lengths are both the string lengths.
 * normalizedLinesEqual is plain char equality through linesEqual. linesEqual, sameLeftLine and
 * sameRightLine each call checkCancelled first, so a long comparison can be interrupted by
 * DiffCancelledException.
 */
package norterex;

public final class StringSequence implements DiffSource, ElementComparator {
	private final String left;
	private final String right;
	private final CancelChecker monitor;

	public StringSequence(String left, String right, CancelChecker monitor) {
		this.left = left;
		this.right = right;
		this.monitor = monitor;
	}

	@Override
	public int getLeftCount() {
		return this.left.length();
	}

	@Override
	public int getRightCount() {
		return this.right.length();
	}

	@Override
	public boolean linesEqual(int index1, int index2) throws DiffCancelledException {
		this.monitor.checkCancelled();
		return this.left.charAt(index1) == this.right.charAt(index2);
	}

	@Override
	public boolean normalizedLinesEqual(int index1, int index2) throws DiffCancelledException {
		return this.linesEqual(index1, index2);
	}

	@Override
	public boolean sameLeftLine(int index1, int index2) throws DiffCancelledException {
		this.monitor.checkCancelled();
		return this.left.charAt(index1) == this.left.charAt(index2);
	}

	@Override
	public boolean sameRightLine(int index1, int index2) throws DiffCancelledException {
		this.monitor.checkCancelled();
		return this.right.charAt(index1) == this.right.charAt(index2);
	}

	@Override
	public int getLeftLength() {
		return this.left.length();
	}

	@Override
	public int getRightLength() {
		return this.right.length();
	}
}
