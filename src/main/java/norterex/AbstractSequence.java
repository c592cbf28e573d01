package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two sides of a line diff as the diff algorithm sees them: every line is mapped to an id, so
 * that lines compare by id. The "counted" lines are those the algorithm matches (for example the
 * lines that are not blank); they map back to raw line numbers. Every comparison first checks
 * whether the diff was cancelled.
 */
public abstract class AbstractSequence implements LineIds {

	@NotNull private final CancelChecker cancelChecker;

	protected AbstractSequence(@NotNull CancelChecker cancelChecker) {
		this.cancelChecker = cancelChecker;
	}

	/** Throws if the diff was cancelled. */
	protected final void checkCancelled() throws DiffCancelledException {
		cancelChecker.checkCancelled();
	}

	/** One more than the highest line id of either side. */
	public abstract int getAlphabetSize();

	/** The ids of the counted lines of the left side. */
	public abstract int[] getLeftIds();

	/** The ids of the counted lines of the right side. */
	public abstract int[] getRightIds();

	/** The number of counted lines of the left side. */
	public abstract int getLeftCount();

	/** The number of counted lines of the right side. */
	public abstract int getRightCount();

	/** Compares the left and right counted lines at the given positions. */
	public abstract boolean linesEqual(int leftIndex, int rightIndex) throws DiffCancelledException;

	/** Compares the left and right raw lines with the given numbers, after normalization. */
	public abstract boolean normalizedLinesEqual(int leftLine, int rightLine) throws DiffCancelledException;

	/** Compares two raw lines of the left side. */
	public abstract boolean sameLeftLine(int line1, int line2) throws DiffCancelledException;

	/** Compares two raw lines of the right side. */
	public abstract boolean sameRightLine(int line1, int line2) throws DiffCancelledException;

	/** The normalized text of the left side's lines. */
	public abstract String[] getLeftLines();

	/** The normalized text of the right side's lines. */
	public abstract String[] getRightLines();

	/** The raw line number of the left counted line at the given position. */
	public abstract int getOldIndex(int index);

	/** The raw line number of the right counted line at the given position. */
	public abstract int getNewIndex(int index);

	/** The number of raw lines of the left side. */
	public abstract int getOldCount();

	/** The number of raw lines of the right side. */
	public abstract int getNewCount();
}
