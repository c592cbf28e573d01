/*
 * Marks the panel's revert gate dirty when the row selection switches to a different commit path
 * or entry kind, remembering the last pair between calls.
 */
package norterex;

class RowSelectionTracker implements RowSelectionListener {
	private RevisionTarget lastMode;
	private Changeset lastKey;
	final CommitListPanel owner;

	RowSelectionTracker(CommitListPanel commitListPanel) {
		owner = commitListPanel;
	}

	@Override
	public void rowSelectionChanged() {
		GraphLogModel nodeCache = owner.repositoryProvider.getNodeCache();

		// Without a node cache or a preferred file, the remembered pair is left unchanged.
		if (nodeCache == null) {
			return;
		}

		ChangeEntry3 selectedEntry = owner.model.getPreferredFile();

		if (selectedEntry == null) {
			return;
		}

		RevisionTarget revisionTarget = selectedEntry.getKind();
		Changeset selectionKey = new RepoPath(nodeCache.getRepository(), selectedEntry.getCommit());

		// The first selection always marks the gate dirty, since nothing is remembered yet;
		// reselecting the same path and kind does not.
		if ((lastKey == null) || (lastMode == null) || !selectionKey.getRepoPath().equals(lastKey.getRepoPath()) || !revisionTarget.equals(lastMode)) {
			owner.refreshAction.markDirty();
		}

		lastKey = selectionKey;
		lastMode = revisionTarget;
	}
}
