/*
 * Gathers the settings for a commit walk over one repository: start commits pushed on a stack, a
 * revision filter that defaults to RevFilter.NONE and an ordering flag, passed as a whole to each
 * CommitWalkIterator that open creates.
 */
package norterex;

import java.util.Stack;

import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;

public class CommitWalkSource implements LogEntryIterable {
	final RevWalk walk;
	final Stack pending;
	RevFilter filter;
	boolean ordered;

	public CommitWalkSource(GitSvnRepository r) {
		this.walk = new RevWalk(r.getRepository());
		this.pending = new Stack();
		this.filter = RevFilter.NONE;
		this.ordered = false;
	}

	@Override
	public LogEntryCursor open() {
		return new CommitWalkIterator(this);
	}

	public void setFilter(@NotNull RevFilter filter) {
		this.filter = filter;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	public void addStart(@NotNull CommitHash headId) {
		pending.add(walk.lookupCommit(headId.getObjectId()));
	}

	public void dispose() {
		walk.dispose();
	}
}
