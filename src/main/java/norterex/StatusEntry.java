package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable status of one submodule path found by a working tree scan: its tracked path, its path
 * in the working tree, its index/HEAD entry and its submodule state.
 */
public final class StatusEntry {

	private final UnixPath head;
	private final UnixPath worktree;
	@Nullable
	private final EntryInfo indexStatus;
	private final SubmoduleStatusType workingTreeStatus;

	/**
	 * @param head              the path as the index or HEAD spells it; equals worktree when the
	 *                          path is not tracked under another spelling
	 * @param worktree          the path as found in the working tree
	 * @param indexStatus       the index/HEAD entry, or null when the path has none
	 * @param workingTreeStatus the submodule's state
	 */
	public StatusEntry(@NotNull UnixPath head, @NotNull UnixPath worktree, @Nullable EntryInfo indexStatus, @NotNull SubmoduleStatusType workingTreeStatus) {
		this.head = head;
		this.worktree = worktree;
		this.indexStatus = indexStatus;
		this.workingTreeStatus = workingTreeStatus;
	}

	@NotNull
	public UnixPath getHead() {
		return head;
	}

	@NotNull
	public UnixPath getWorktree() {
		return worktree;
	}

	@Nullable
	public EntryInfo getIndexStatus() {
		return indexStatus;
	}

	@NotNull
	public SubmoduleStatusType getWorkingTreeStatus() {
		return workingTreeStatus;
	}

	@Override
	public String toString() {
		// Example: "sub(Sub) DIRTY" when the tracked spelling differs from the one on disk.
		return worktree + (!Objects.equals(head, worktree) ? "(" + head + ")" : "") + " " + workingTreeStatus;
	}
}
