/*
 * Computes, for each revision range of a ref, the commits outside that ref's own list that the
 * range depends on, and takes as roots those dependencies held by no branch at all. Each range
 * contributes the first parent of its last commit plus whatever its merge commits pull in. The
 * merged-side walk stops at commits another branch holds and does not follow commits the remote
 * tracker already has a tree for. A memo set shared across all refs records commits found on no
 * branch, so later checks skip rescanning the map.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public class DependencyGraph {
	public static final DependencyGraph EMPTY = new DependencyGraph(Collections.emptyMap(), Collections.emptySet());

	private final Map dependencies;
	private final Set roots;

	@NotNull
	public static DependencyGraph build(@NotNull final GitSvnRepository repository,
	                                @NotNull final RevisionSet revisions,
	                                @NotNull final BranchCommitMap commitMap) {
		Map dependencies = new HashMap();
		Set memo = new HashSet();
		Set termini = new HashSet();
		for (RefWithSkip ref : (Collection<RefWithSkip>)revisions.all()) {
			Diagnostics.getLogger().debug("Calculating dependencies for " + ref);
			Set deps = removeLoadedParents(ref, collectDependencies(repository, ref, revisions, commitMap, memo), commitMap);
			dependencies.put(ref, deps);
			// termini is grown in place and gathers every ref's dependencies; commits held by any
			// branch are stripped from it afterwards to leave the roots.
			termini = addAll(termini, deps);
		}
		Set roots = removeLoaded(termini, commitMap);
		DependencyGraph graph = new DependencyGraph(dependencies, roots);
		return graph;
	}

	/**
	 * Stores the given map and set without copying; the getters hand out read-only views of them.
	 */
	public DependencyGraph(@NotNull Map _dependent_commits, Set termini) {
		dependencies = _dependent_commits;
		roots = termini;
	}

	@NotNull
	public Collection getRoots() {
		return Collections.unmodifiableCollection(roots);
	}

	@NotNull
	public Collection getDependencies(@NotNull RefWithSkip ref) {
		Set deps = (Set)dependencies.get(ref);
		if (deps == null) {
			// Refs that were not recorded at build time get an empty set.
			return Collections.emptySet();
		} else {
			return Collections.unmodifiableCollection(deps);
		}
	}

	@NotNull
	private static Set removeLoaded(@NotNull Set parents, @NotNull BranchCommitMap commitMap) {
		Iterator iterator = commitMap.branches().iterator();
		while (iterator.hasNext()) {
			for (CommitNode c : (List<CommitNode>)commitMap.commits((GitRef)iterator.next())) {
				parents.remove(c);
			}
		}
		return parents;
	}

	@NotNull
	private static Set addAll(@NotNull Set s, @NotNull Set ss) {
		for (Object o : ss) {
			s.add(o);
		}
		return s;
	}

	@NotNull
	private static Set removeLoadedParents(@NotNull final RefWithSkip ref, @NotNull Set parents, @NotNull BranchCommitMap commitMap) {
		for (CommitNode c : (List<CommitNode>)commitMap.commits(ref.getRef())) {
			parents.remove(c);
		}
		return parents;
	}

	@NotNull
	private static Set collectDependencies(@NotNull final GitSvnRepository repository,
	                                   @NotNull final RefWithSkip ref,
	                                   @NotNull final RevisionSet revisions,
	                                   @NotNull final BranchCommitMap commitMap,
	                                   Set memo) {
		Set parents = new HashSet();

		List commits = commitMap.commits(ref.getRef());

		RefWithSkip next = revisions.nextRevision(ref);
		int offset = commitMap.getOffset(ref.getRef());
		// Skip values are absolute positions, and subtracting the offset turns them into list
		// indexes; the range ends where the next revision starts, or else at the end of the list.
		// Example: offset 10, this skip 12 and next skip 15 give indexes 2 to 4.
		int end = next == null ? commits.size() : next.getSkip() - offset;
		if (commits.size() > 0) {
			for (int ii = ref.getSkip()-offset; ii < end; ii++) {
				CommitNode commit = (CommitNode)commits.get(ii);
				if (hasMultipleParents(commit)) {
					parents = walkDependencies(parents, repository, commit, commitMap, memo);
				}
			}
			// The first parent of the commit at end - 1 is recorded whenever the list is
			// non-empty, even when the range has no merges.
			parents = addParentId(parents, commits, end - 1);
		}
		
		return parents;
	}

	@NotNull
	private static Set addParentId(@NotNull Set parents, @NotNull List commits,
			int ordinal) {
		CommitNode commit = (CommitNode)commits.get(ordinal);
		if (commit.getParentCount() > 0) {
			parents.add(commit.getParent(0));
		}
		return parents;
	}

	// Walks the merged-in parents; marked commits that no other branch holds are skipped.
	@NotNull
	private static Set walkDependencies(@NotNull Set parents,
			@NotNull GitSvnRepository repository,
			@NotNull CommitNode commit,
			BranchCommitMap commitMap, Set memo) {
		List parentList = commit.getParents();
		Diagnostics.assertTrue(parentList.size() > 1);

		Stack stack = new Stack();
		// Index 0 is skipped: the first parent is the line the merge sits on, and only the
		// merged-in parents are walked.
		for (int ii = 1; ii < parentList.size(); ii++) {
			stack.push(parentList.get(ii));
		}
		while (stack.size() > 0) {
			CommitNode c = (CommitNode)stack.pop();
			// Commits already collected are not visited again, which also stops the walk where
			// branches of history rejoin.
			if (! parents.contains(c)) {
				if (isReachableFromOtherRef(commitMap, c, memo)) {
					parents.add(c);
				} else if (! isMarked(repository, c)) {
					for (CommitNode parent : (List<CommitNode>)c.getParents()) {
						stack.push(parent);
					}
					parents.add(c);
				}
			}
		}
		return parents;
	}

	private static boolean isReachableFromOtherRef(BranchCommitMap commitMap, CommitNode c, Set memo) {
		// A memo hit means the commit was already found on no branch; the map does not change
		// during build, so that answer still holds.
		if (memo.contains(c)) {
			return false;
		}
		for (GitRef branch : (Set<GitRef>)commitMap.branches()) {
			if (commitMap.commits(branch).contains(c)) {
				return true;
			}
		}
		memo.add(c);
		return false;
	}

	private static boolean isMarked(GitSvnRepository repository, CommitNode commit) {
		return repository.getRemoteTracker().findTree(commit.getId()) != null;
	}

	private static boolean hasMultipleParents(@NotNull CommitNode commit) {
		return commit.getParentCount() > 1;
	}
}
