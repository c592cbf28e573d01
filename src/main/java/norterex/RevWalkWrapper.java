/*
 * Exposes a JGit RevWalk as an Iterable and forwards filter, sort, start and reset calls to it;
 * SneakyThrows lets the walk's checked exceptions pass unchecked.
 */
package norterex;

import java.util.Iterator;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;

public class RevWalkWrapper implements Iterable {
	final RevWalk walk;

	public RevWalkWrapper(RevWalk walk) {
		this.walk = walk;
	}

	@Override
	public Iterator iterator() {
		return walk.iterator();
	}

	public void setFilter(RevFilter unmerged) {
		walk.setRevFilter(unmerged);
	}

	@SneakyThrows
	public void markStart(RevCommit start) {
		walk.markStart(start);
	}

	@SneakyThrows
	public void markUninteresting(RevCommit ancestor) {
		// Parsing through this walk first yields this walk's own RevCommit, so a commit from
		// another walk can be marked.
		walk.markUninteresting(walk.parseCommit(ancestor));
	}

	public void setSort(RevSort type) {
		walk.sort(type);
	}

	public void reset() {
		walk.reset();
	}

	@SneakyThrows
	public RevCommit next() {
		// Each call returns the walk's next commit, or null when the walk
		// is exhausted.
		return walk.next();
	}
}
