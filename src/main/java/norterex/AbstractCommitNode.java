package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the rows of a commit graph. A row stands for one commit (or none, for rows such as the
 * working tree) and owns the graph node that the layout places and the painters draw.
 */
public abstract class AbstractCommitNode implements RowKey {

	@Nullable private final TextSource2 commit;
	@Nullable private CommitGraphNode index;

	protected AbstractCommitNode(@Nullable TextSource2 commit) {
		this.commit = commit;
	}

	/** The id of the row's commit; null for a row without a commit. */
	@Nullable
	public TextSource2 getComparator() {
		return commit;
	}

	/**
	 * Gives the row a fresh graph node. Called before every layout of the graph, so the layout
	 * starts from unplaced nodes.
	 */
	public void initContext() {
		this.index = new CommitGraphNode(this);
		// The painters ask the row, as the node's key, for its labels, comment and dot style.
		this.index.setRepo(this);
	}

	/** The row's node in the graph layout; set up by {@link #initContext}. */
	@NotNull
	@Override
	public final CommitGraphNode getIndex() {
		return Assertions.checkNotNull(index);
	}
}
