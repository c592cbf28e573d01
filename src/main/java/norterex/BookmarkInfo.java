package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Mercurial bookmark, as read by BranchList: its name, the changeset it points to and its
 * position in hg's list.
 */
public final class BookmarkInfo {

	@NotNull private final RefName name;
	@Nullable private final TextSource2 commit;
	private final int depth;

	public BookmarkInfo(@NotNull RefName name, @Nullable TextSource2 commit, int depth) {
		this.name = name;
		this.commit = commit;
		this.depth = depth;
	}

	@NotNull
	public RefName getName() {
		return name;
	}

	/** The changeset the bookmark points to. */
	@Nullable
	public TextSource2 getCommit() {
		return commit;
	}

	public int getDepth() {
		return depth;
	}

	@Override
	public String toString() {
		return "BookmarkInfo[" + name + " -> " + commit + ", #" + depth + "]";
	}
}
