/*
 * Walks a history along first parents only, from a given root back to a commit with no parents,
 * returning each commit with its body parsed through a shared RevWalk.
 */
package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitIterator implements LogEntryCursor {
	private RevWalk walk;
	private RevCommit current;

	public CommitIterator(RevWalk walk, RevCommit root) {
		this.walk = walk;
		this.current = root;
	}

	@Override
	public boolean hasNext() {
		return current != null;
	}

	/**
	 * Parsing comes before reading the parent so the parent list is loaded; the cursor then moves
	 * to parent 0 or to null.
	 */
	public RevCommit nextCommit() {
		loadCurrentBody();
		RevCommit result = current;
		current = findParent();
		return result;
	}

	@SneakyThrows
	private void loadCurrentBody() {
		try {
			walk.parseBody(current);
		} catch (IOException e) {
			throw GitException.wrap(e);
		}
	}

	private RevCommit findParent() {
		if (current.getParentCount() == 0) {
			return null;
		} else {
			return current.getParent(0);
		}
	}

	@Override
	public Object next() {
		return nextCommit();
	}
}
