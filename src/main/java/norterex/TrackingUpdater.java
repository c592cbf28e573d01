package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Caches the reachable commit set between calls and reuses it while no new start commit has
 * appeared since the previous call.
 */
public class TrackingUpdater {
  private final Set<TextSource2> trackedRefs = new HashSet();
  private Set<TextSource2> lastRefs;

  /**
   * Adds the commits reachable from the tracked tips, minus those reachable from the remote
   * branch tips, to resultMap: the commits not pushed yet. rehosted holds the branch tips, local
   * and remote. Returns false and adds nothing when tracking is off or the remote info has no
   * branches.
   */
  public boolean updateTracking(@NotNull Set<TextSource2> overrideRefs, boolean ignoreBranchKeys, @NotNull RemoteInfo remoteInfo,
                                @Nullable TextSource2 headCommit, @NotNull Set<TextSource2> mergedBranches,
                                @NotNull Set<TextSource2> deletedBranches,
                                @NotNull Map<BranchName, TextSource2> rehosted,
                                @NotNull GitRepositoryHandle repository,
                                @NotNull Set<TextSource2> resultMap) {
    CommitReachability2 reach = CommitReachability2.create(repository);

    Set<TextSource2> localSources = new HashSet();
    // Dropping the cache here makes the next enabled call recompute instead of reusing a stale
    // set.
    if (ignoreBranchKeys || remoteInfo.getTrackedBranches().size() <= 0 && remoteInfo.branchEntries().size() <= 0) {
      lastRefs = null;
      return false;
    }
    // This snapshot is taken before this call's additions, so the check below sees whether any
    // start commit is new.
    Set oldTargets = new HashSet(trackedRefs);

    if (headCommit != null)
      trackedRefs.add(headCommit);
    // These special names are left out, so they never feed the start or exclude sets.
    Set<BranchName> branchKeys = new HashSet(rehosted.keySet());
    branchKeys.remove(BranchName.head);
    branchKeys.remove(BranchName.origHead);
    branchKeys.remove(BranchName.stash);
    for (BranchName key : branchKeys) {
      TextSource2 cmt = rehosted.get(key);
      // Remote branch tips also exclude what they reach: their commits count as pushed.
      if (!key.isBranch())
        localSources.add(cmt);
      trackedRefs.add(cmt);
    }
    trackedRefs.addAll(deletedBranches);
    trackedRefs.addAll(mergedBranches);
    trackedRefs.addAll(overrideRefs);

    // trackedRefs is never cleared, so the containsAll check holds only when nothing new was
    // added. The cached result is then still valid, provided one exists.
    if (oldTargets.containsAll(trackedRefs) && lastRefs != null) {
      resultMap.addAll(lastRefs);
    } else {
      for (TextSource2 f : trackedRefs)
        reach.addFrom(f);
      for (TextSource2 t : localSources)
        reach.addTo(t);
      ArrayList commits = new ArrayList();
      reach.collectCommits(commits, null, null, false, CancelToken.NEVER);
      // Kept for reuse by the cache check above on later calls.
      lastRefs = new HashSet(commits);
      resultMap.addAll(commits);
    }
    return true;
  }
}
