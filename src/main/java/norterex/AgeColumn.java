package norterex;

/**
 * The annotate view's age mode: lines are colored by the age of the commit that last changed
 * them, newest darkest, or oldest darkest when reversed.
 */
public final class AgeColumn {

	private final boolean reversed;

	public AgeColumn(boolean reversed) {
		this.reversed = reversed;
	}

	/** Whether the oldest lines are colored darkest. */
	public boolean isReversed() {
		return reversed;
	}
}
