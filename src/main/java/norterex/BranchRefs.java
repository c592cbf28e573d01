/*
 * Finds which refs reach one commit along first parents ("on branch") and which reach it only
 * through other parents. Ref tips from a snapshot's commit index are seeded first, and then the
 * graph walk pushes their ref sets from children to parents. Whatever has arrived at the target
 * commit is then split into the two sets. The walk checks a cancel token, so a cancelled run can
 * leave the sets partial or empty.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class BranchRefs
{
	private static final Logger2 logger = LoggerFactory.getLogger("norterex.log.branches");

	/**
	 * Read once at class initialization; when true, every ref kind is seeded, not only local
	 * branches and remote-tracking refs.
	 */
	public static final boolean showAllRefsForOnBranches = new @QPropDescB(key = "log.showAllRefsForOnBranches", def = false, desc = "Set to `true` if you want to include all refs for the *On Branches* display in the Log's *Details* view.") ShowAllRefsOption()
			.getValue();

	private final TextSource2 commit;
	private final Set onBranchRefs; // Set<BranchName>
	private final Set notOnBranchRefs; // Set<BranchName>

	public static BranchRefs compute(TextSource2 commit, BranchSnapshot commitIndex, GraphWalker walker, CancelToken cancelToken)
	{
		FileSet commitToBranch = commitIndex.getCommitIndex();
		FileSet onBranch = FileSet.create();
		FileSet containedInBranch = FileSet.create();
		HashSet commits = new HashSet();

		walker.runQuery(cache -> {
			for (TextSource2 localCommit : (Set<TextSource2>) commitToBranch.keySet())
			{
				// A tip missing from the cache is skipped with a warning, so its refs never reach
				// any commit.
				if (cache.find(ObjectIds.toObjectId(localCommit)) == null)
				{
					logger.warn("Commit '" + localCommit + "' not present in cache.");
					continue;
				}
				for (BranchName ref : (Set<BranchName>) commitToBranch.get(localCommit))
				{
					if (ref.isBranch() || ref.isRemoteTracking(true) || showAllRefsForOnBranches)
					{
						onBranch.put(localCommit, ref);
						containedInBranch.put(localCommit, ref);
						commits.add(localCommit);
					}
				}
			}
		});
		// Moves the refs of each visited commit to its parents; only the first parent keeps the "on branch" refs.
		walker.visitWithShallow(commits, entry -> {
			HashedObjectId current = entry.getNode();
			// Returning early at the target skips the moves and removals below, so the sets
			// collected for it stay in place for the final split.
			if (current.equals(commit))
				return false;

			HashedObjectId[] parentIds = entry.getParents();
			for (HashedObjectId parentId : parentIds)
				containedInBranch.putAll(parentId, containedInBranch.get(current));

			if (parentIds.length >= 1)
				onBranch.putAll(parentIds[0], onBranch.get(current));

			// Removing the visited commit after handing its refs on leaves entries only for
			// commits not yet visited, plus the target.
			containedInBranch.removeAll(current);
			onBranch.removeAll(current);

			return !cancelToken.isCancelled();
		});

		{
			Set commitRefs = containedInBranch.get(commit);
			Set<BranchName> tipRefs = onBranch.get(commit);
			// Example: if refs A and B reach the commit but only A through first parents, the
			// result has on-branch {A} and not-on-branch {B}.
			Set<BranchName> notOnBranch = new HashSet<>(commitRefs);
			notOnBranch.removeAll(tipRefs);
			// No entry means no ref reached the commit, so both sets must be empty; the warning is
			// suppressed when the walk was cancelled.
			if (!containedInBranch.containsKey(commit))
			{
				Assertions.check(commitRefs.isEmpty());
				Assertions.check(tipRefs.isEmpty());
				if (!cancelToken.isCancelled())
				{
					logger.warn("Could not find commit refs for " + commit);
				}
			}
			return new BranchRefs(commit, tipRefs, notOnBranch);
		}
	}

	private BranchRefs(TextSource2 commit, Set onBranchRefs, Set notOnBranchRefs)
	{
		this.commit = commit;
		this.onBranchRefs = onBranchRefs;
		this.notOnBranchRefs = notOnBranchRefs;
	}

	public Set getOnBranchRefs() // Set<BranchName>
	{
		return Collections.unmodifiableSet(onBranchRefs);
	}

	public Set getNotOnBranchRefs() // Set<BranchName>
	{
		return Collections.unmodifiableSet(notOnBranchRefs);
	}

}
