package norterex;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Commit of the walk that finds a path's history; EntryFactory creates one for each commit id the
 * walk visits.
 */
public class TreeEntry2 extends ExtendedRevCommit {
	public TreeEntry2(AnyObjectId id) {
		super(id);
	}
}
