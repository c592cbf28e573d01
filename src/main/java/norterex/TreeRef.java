package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Names the tree a file is read from: the index, the tree of the current HEAD, the tree of a
 * commit, or the tree a ref points at. INDEX and REF_TREE are compared by identity.
 */
public final class TreeRef {

	/**
	 * The index; it has no tree id of its own.
	 */
	public static final TreeRef INDEX = new TreeRef(null, null, "index");

	/**
	 * The tree of the commit the working tree is based on.
	 */
	public static final TreeRef REF_TREE = new TreeRef(null, BranchName.head, "ref tree");

	@Nullable
	private final TextSource2 commitId;
	@Nullable
	private final Pathed ref;
	@NotNull
	private final String label;

	private TreeRef(@Nullable TextSource2 commitId, @Nullable Pathed ref, @NotNull String label) {
		this.commitId = commitId;
		this.ref = ref;
		this.label = label;
	}

	/**
	 * @return the tree of the given commit
	 */
	@NotNull
	public static TreeRef ofCommit(@NotNull TextSource2 commitId) {
		return new TreeRef(commitId, null, "commit " + commitId.getValue());
	}

	/**
	 * @return the tree of the commit the ref resolves to
	 */
	@NotNull
	public static TreeRef ofRef(@NotNull Pathed ref) {
		return new TreeRef(null, ref, "ref " + ref.getPath());
	}

	/**
	 * @return the commit whose tree is meant, or null when this is not a commit tree
	 */
	@Nullable
	public TextSource2 getCommitId() {
		return commitId;
	}

	/**
	 * @return the ref whose commit's tree is meant, or null when this is not a ref tree
	 */
	@Nullable
	public Pathed getRef() {
		return ref;
	}

	@Override
	public String toString() {
		return label;
	}
}
