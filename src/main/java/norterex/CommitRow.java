/*
 * A row in the move-commit graph that wraps a BranchRef together with its repository node, an
 * optional label and its position in the list. Most accessors forward to the wrapped commit. The
 * parent link is set after construction and is what makes isSequentialWith true.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitRow extends CommitNode2 implements RefHolder, RowKey, GraphNodeHolder {
	private final BranchRef commit;
	private final HgRepositoryNode branch;
	private final String message;
	/**
	 * Position in the list the row was built from; the first row gets 0, and getPosition exposes
	 * it as the sort key.
	 */
	private final int index;
	/**
	 * Stays null until setParent is called, and stays null for a row with nothing after it.
	 */
	private CommitRow parent;

	public CommitRow(@NotNull BranchRef commit, @NotNull HgRepositoryNode branch, @Nullable String message, int index) {
		super(commit.getRevision());
		this.commit = commit;
		this.branch = branch;
		this.message = message;
		this.index = index;
	}

	@Override
	public BlockSplit getMessageResult() {
		// A new split on every call, holding the commit message and no second part.
		return new BlockSplit(commit.getMessage(), null);
	}

	@Override
	public TextSource2 getCommitRef() {
		return commit.getRevision();
	}

	@Override
	public String getSummary() {
		return commit.getSummary();
	}

	@Override
	public Date getDate() {
		return commit.getDate();
	}

	@Override
	public boolean canBeSquashed() {
		return true;
	}

	@Override
	public String getLabel() {
		return message;
	}

	@Override
	public boolean isSequentialWith(CommitInfo4 node) {
		// Compares by identity, so only the exact parent object counts as sequential, not an equal
		// copy.
		return parent == node;
	}

	@Override
	@NotNull
	public Object getValue() {
		return commit.getRevision();
	}

	@Override
	@NotNull
	public BranchRef getRefInfo() {
		return commit;
	}

	@Override
	public boolean isPublished() {
		// Not supported for these rows: none is taken as the published one when the rows are rebuilt.
		return false;
	}

	/**
	 * Widens the int index to long so it can serve as the Long sort key.
	 */
	public long getPosition() {
		return index;
	}

	@NotNull
	public RepoState getBranch() {
		return branch;
	}

	@Nullable
	CommitRow getParent() {
		return parent;
	}

	void setParent(@NotNull CommitRow parent) {
		this.parent = parent;
	}

	@Override
	@NotNull
	public CommitGraphNode getNode() {
		return getIndex();
	}
}
