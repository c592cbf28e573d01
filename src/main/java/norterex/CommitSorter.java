/*
 * Builds a per-branch commit map with the default factory, then thins it so a commit shared by
 * several refs stays in only one of them. Each branch is compared against every branch already
 * reduced; a shared commit is set to null on the losing side, and the nulls are removed after each
 * pair.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CommitSorter implements CommitMapFactory {

	private final DefaultCommitMapFactory builder;

	public CommitSorter(GitSvnRepository repository) {
		this.builder = new DefaultCommitMapFactory(repository);
	}

	@Override
	@NotNull
	public BranchCommitMap create(@NotNull Collection refs,
	                              @NotNull Map revisions) {
		BranchCommitMap unfilteredMap = builder.create(refs, revisions);
		BranchCommitMap commitMap = reduce(unfilteredMap);
		return commitMap;
	}

	// Keeps each commit only in the branch that ranks highest for it.
	private BranchCommitMap reduce(BranchCommitMap unfilteredMap) {
		BranchCommitMap reduced = new BranchCommitMap();

		for (GitRef branch : (Set<GitRef>)unfilteredMap.branches()) {
			List branchCommits = unfilteredMap.findCommits(branch);
			int offset = unfilteredMap.getOffset(branch);
			for (GitRef earlier : (Set<GitRef>)reduced.branches()) {
				List earlierCommits = reduced.findCommits(earlier);
				removeConflicts(
						branch, offset, branchCommits,
						earlier, reduced.getOffset(earlier), earlierCommits);
				removeNulls(earlierCommits);
			}
			removeNulls(branchCommits);
			reduced.put(branch, branchCommits, offset);
		}

		return reduced;
	}

	private void removeConflicts(GitRef branch, int start1, List branchCommits,
	                             GitRef earlier, int i, List earlierCommits) {
		// The winner is decided at the first shared commit and reused for every later match in
		// this pair, so all shared commits go to the same side.
		Boolean mark = null;
		for (int ii = start1; ii < branchCommits.size(); ii++) {
			for (int j = i; j < earlierCommits.size(); j++) {
				// Entries already set to null count as differing; keeping them in place rather
				// than removing them keeps the indexes stable while the scan runs.
				if (differs(branchCommits, earlierCommits, ii, j)) {
					continue;
				}
				if (mark == null) {
					mark = precedes(branch, earlier, ii, j);
				}
				if (mark) {
					markRemoved(earlierCommits, j);
				} else {
					markRemoved(branchCommits, ii);
				}
				break;
			}
		}
	}

	private boolean differs(List list1, List list2, int ii, int j) {
		return list1.get(ii) == null || list2.get(j) == null
				|| ! ((CommitNode)list1.get(ii)).equals(list2.get(j));
	}

	private void removeNulls(List list) {
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			if (next == null) {
				iterator.remove();
			}
		}
	}

	private void markRemoved(List list, int i) {
		list.set(i, null);
	}

	private boolean precedes(GitRef ref, GitRef other, int myRank, int otherRank) {
		// Rank is the match index, except that tags get -1 and GitRef.MASTER gets the maximum.
		// Example: a match at index 5 on this ref and 3 on the other gives 5 > 3, so this ref
		// keeps the commit; equal ranks fall back to the smaller name.
		myRank = rankOf(ref, myRank);
		otherRank = rankOf(other, otherRank);
		if (myRank == otherRank) {
			return ref.getName().compareTo(other.getName()) < 0;
		} else {
			return myRank > otherRank;
		}
	}

	private int rankOf(GitRef ref, int i) {
		if (ref.isTag()) {
			return -1;
		} else if (GitRef.MASTER.equals(ref)) {
			return Integer.MAX_VALUE;
		} else {
			return i;
		}
	}
}
