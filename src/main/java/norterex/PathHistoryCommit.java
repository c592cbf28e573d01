package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Commit of the walk that finds a path's history; EntryFactory creates one for each commit id the
 * walk visits.
 */
public class PathHistoryCommit extends ExtendedRevCommit {
	public PathHistoryCommit(AnyObjectId id) {
		super(id);
	}
}
