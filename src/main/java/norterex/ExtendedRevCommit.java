/*
 * JGit commit object that also carries an array of tree entries, empty by default.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class ExtendedRevCommit extends RevCommit {

	TreeEntries[] notes = new TreeEntries[0];

	public ExtendedRevCommit(AnyObjectId id) {
		super(id);
	}

}
