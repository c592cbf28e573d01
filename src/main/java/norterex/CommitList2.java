/*
 * Collects RevCommits in insertion order and prints them as their names joined by ", ", or as "<no
 * commits>" when empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitList2 {
	private final List commits = new ArrayList();

	public String toString() {
		if (getCommits().size() == 0) {
			return "<no commits>";
		} else {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < commits.size(); i++) {
				RevCommit commit = (RevCommit)commits.get(i);
				buf.append(commit.getName());
				if (i != commits.size() - 1) {
					buf.append(", ");
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Returns the live backing list, so changes made through it alter this object and what
	 * toString prints.
	 */
	@NotNull
	public List getCommits() {
		return commits;
	}

	public void add(@NotNull RevCommit commit) {
		commits.add(commit);
	}
}
