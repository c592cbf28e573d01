package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Makes the walk produce plain PathHistoryCommit instances for each commit id it visits.
 */
class EntryFactory implements EntryCreator {
	final CommitLogWalker owner;

	EntryFactory(CommitLogWalker owner) {
		this.owner = owner;
	}

	@Override
	public PathHistoryCommit newEntry(AnyObjectId commitId) {
		return new PathHistoryCommit(commitId);
	}
}
