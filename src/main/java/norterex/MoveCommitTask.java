/*
 * A runnable that executes a CommitRangeOperation between the revisions of sel1 and sel2, in the
 * given direction. It runs the operation through the command host of the tree model's context and
 * reports progress to progressAccess.
 */
package norterex;

class MoveCommitTask implements Runnable {
	final RepoState repository;
	final CommitRow sel1;
	final CommitRow sel2;
	final boolean ascending;
	final OutputSource progressAccess;
	final MoveCommitTreeModel treeModel;

	MoveCommitTask(MoveCommitTreeModel guardedRef,
	               RepoState repository, CommitRow sel1, CommitRow sel2,
	               boolean ascending, OutputSource progressAccess) {
		this.treeModel = guardedRef;
		this.repository = repository;
		this.sel1 = sel1;
		this.sel2 = sel2;
		this.ascending = ascending;
		this.progressAccess = progressAccess;
	}

	@Override
	public void run() {
		CommandHost conf = treeModel.taskRunner.getSettings();
		// The host is fetched on each run rather than stored, and the tree model is passed into
		// the operation along with the two revisions.
		conf.execute(new CommitRangeOperation(repository, sel1.getCommitRef(), sel2.getCommitRef(), ascending, treeModel), progressAccess);
	}
}
