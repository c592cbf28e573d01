package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial named branch, as read by BranchList, with its heads. The closed and inactive flags
 * are null when the heads disagree.
 */
public final class BranchInfo {

	@NotNull private final RefName name;
	@Nullable private final Boolean closed;
	@Nullable private final Boolean inactive;
	private final int revision;
	private final int number;
	@NotNull private final List<BranchHead> heads;

	public BranchInfo(@NotNull RefName name, @Nullable Boolean closed, @Nullable Boolean inactive, int revision, int number, @NotNull List<BranchHead> heads) {
		this.name = name;
		this.closed = closed;
		this.inactive = inactive;
		this.revision = revision;
		this.number = number;
		this.heads = Collections.unmodifiableList(heads);
	}

	@NotNull
	public RefName getName() {
		return name;
	}

	@NotNull
	public List<BranchHead> getHeads() {
		return heads;
	}

	/** Whether the heads are closed: null when some are and some are not. */
	@Nullable
	public Boolean getCurrent() {
		return closed;
	}

	/** Whether the heads are inactive: null when some are and some are not. */
	@Nullable
	public Boolean getMerged() {
		return inactive;
	}

	/** The branch's number as Mercurial lists it. */
	public int getPosition() {
		return number;
	}

	@Override
	public String toString() {
		return "BranchInfo[" + name + ", closed " + closed + ", inactive " + inactive + ", rev " + revision + ", #" + number + ", " + heads.size() + " heads]";
	}
}
