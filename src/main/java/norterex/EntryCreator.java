package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * An entry creator: makes the commit object a walk uses for a commit id it visits.
 */
public interface EntryCreator {
	RevCommit newEntry(AnyObjectId commitId);
}
