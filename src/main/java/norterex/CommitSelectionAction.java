/*
 * Answers the revert gate's questions from the panel's current file: whether it is a working-tree
 * entry or an index entry, and which commit path it belongs to.
 */
package norterex;

class CommitSelectionAction extends RevertConfirmGate {
	final CommitListPanel owner;

	CommitSelectionAction(CommitListPanel commitListPanel, DialogParent r) {
		super(r);
		owner = commitListPanel;
	}

	@Override
	protected boolean isWorkingTreeVsIndex() {
		ChangeEntry3 changeEntry = (ChangeEntry3) owner.getFile();

		return (changeEntry != null) && (changeEntry.getKind() == RevisionTarget.WORKING_TREE);
	}

	@Override
	protected boolean isIndexVsHead() {
		ChangeEntry3 changeEntry = (ChangeEntry3) owner.getFile();

		return (changeEntry != null) && (changeEntry.getKind() == RevisionTarget.INDEX);
	}

	@Override
	protected UnixPath getFile() {
		// Requires a current file, while the two checks above simply return false when there is
		// none.
		return Assertions.checkNotNull((ChangeEntry3) owner.getFile()).getCommit();
	}
}
