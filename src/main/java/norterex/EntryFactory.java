package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Makes the walk produce plain TreeEntry2 instances for each commit id it visits.
 */
class EntryFactory implements EntryCreator {
	final CommitLogWalker owner;

	EntryFactory(CommitLogWalker owner) {
		this.owner = owner;
	}

	@Override
	public TreeEntry2 newEntry(AnyObjectId commitId) {
		return new TreeEntry2(commitId);
	}
}
