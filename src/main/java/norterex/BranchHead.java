package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One head of a Mercurial named branch, as read by BranchList: its changeset, its local revision
 * number and whether it is closed or inactive.
 */
public final class BranchHead {

	@NotNull private final TextSource2 target;
	private final int revision;
	private final boolean inactive;
	private final boolean closed;
	private final int number;

	public BranchHead(@NotNull TextSource2 target, int revision, boolean inactive, boolean closed, int number) {
		this.target = target;
		this.revision = revision;
		this.inactive = inactive;
		this.closed = closed;
		this.number = number;
	}

	/** The head's changeset. */
	@NotNull
	public TextSource2 getTarget() {
		return target;
	}

	/** The head's changeset, as getTarget() answers it. */
	@NotNull
	public TextSource2 getRevision() {
		return target;
	}

	/** The head's local revision number, shown after the branch name in its label (name@number). */
	public int getRevisionNumber() {
		return revision;
	}

	public boolean isInactive() {
		return inactive;
	}

	public boolean isClosed() {
		return closed;
	}

	/** The head's number as Mercurial lists it; a newer head has a higher number. */
	public int getNumber() {
		return number;
	}

	@Override
	public String toString() {
		return "BranchHead[" + target + ", rev " + revision + (closed ? ", closed" : "") + (inactive ? ", inactive" : "") + ", #" + number + "]";
	}
}
