/*
 * Immutable snapshot of a commit: its wrapped id, the wrapped ids of the given parents, and its
 * commit time in seconds as RevCommit reports it. Only create builds one, and toString shows just
 * the id.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class CommitInfo6 {
	private final TextSource2 commitId;
	private final List parentIds;
	private final int commitTime;

	public static CommitInfo6 create(RevCommit commit, RevCommit[] parents) {
		List result = new ArrayList();

		// Parents keep the order of the given array; an empty array yields an empty list, so a
		// root commit has no parent ids.
		for (RevCommit parent : parents) {
			result.add(ObjectIds.wrapId(parent));
		}

		return new CommitInfo6(ObjectIds.wrapId(commit), result, commit.getCommitTime());
	}

	private CommitInfo6(@NotNull TextSource2 commitId, @NotNull List parentIds, int commitTime) {
		if (commitId == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else if (parentIds == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		} else {
			this.commitId = commitId;
			this.parentIds = parentIds;
			this.commitTime = commitTime;
		}
	}

	@Override
	public String toString() {
		return this.commitId.toString();
	}
}
