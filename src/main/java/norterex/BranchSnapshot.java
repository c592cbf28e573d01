/*
 * Builds a fixed view of a repository's branches: the current branch, the commit each kept branch
 * points to, a reverse commit-to-branch index, and upstream links. create walks the RefSource's
 * branch names once, filters each one, records its commit in both maps, and adds an upstream edge
 * to the BranchTracking graph when RemoteInfo names a target ref. empty gives a snapshot with no
 * current branch and no entries. The constructor rejects null collections or graph, and the
 * getters re-check them.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchSnapshot {
  private final BranchName branch;
  private final FileSet commitIndex;
  private final Map commitsByBranch;
  private final BranchTracking graph;

  public static BranchSnapshot create(RefSource ref, RemoteInfo remoteInfo, boolean includeZombies, boolean includeNonPrimaryLine) {
    var currentBranch = ref.getHead();
    var fileCommitIndex = FileSet.create();
    Map map = new HashMap<>();
    // BranchName.head stands in when there is no current branch.
    var bg = new BranchTracking(currentBranch != null ? currentBranch : BranchName.head);
    // Remote head refs are always dropped, and meta refs are kept only with includeZombies. With
    // includeNonPrimaryLine set, only names for which isBranch is true survive.
    for (var branch : ref.branchNames()) {
      if (branch.isRemoteHead()) {
        continue;
      }
      if (BranchName.isMeta(branch) && !includeZombies) {
        continue;
      }
      if (includeNonPrimaryLine && !branch.isBranch()) {
        continue;
      }
      // Each kept name must resolve to a commit; otherwise checkNotNull fails the whole build.
      var commit = NullChecks.checkNotNull(ref.getCommit(branch));
      fileCommitIndex.put(commit, branch);
      map.put(branch, commit);
      var trackingConfig = remoteInfo.findTrackingTarget(branch);
      // A branch with no tracking target, or with a target that has no ref, stays in both maps but
      // gets no upstream edge.
      if (trackingConfig == null) {
        continue;
      }
      var upstreamBranch = trackingConfig.getTargetRef();
      if (upstreamBranch != null) {
        bg.addUpstream(branch, upstreamBranch);
      }
    }
    return new BranchSnapshot(currentBranch, fileCommitIndex, map, bg);
  }

  public static BranchSnapshot empty() {
    return new BranchSnapshot(null, FileSet.create(), new HashMap(), new BranchTracking(BranchName.head));
  }

  private BranchSnapshot(@Nullable BranchName branch, @NotNull FileSet commitIndex, @NotNull Map commitsByBranch, @NotNull BranchTracking graph) {
    if (commitIndex == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (commitsByBranch == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    if (graph == null) {
      throw new IllegalArgumentException("Argument " + 3 + " for @NotNull parameter must not be null");
    }
    this.branch = branch;
    this.commitIndex = commitIndex;
    this.commitsByBranch = commitsByBranch;
    this.graph = graph;
  }

  @Nullable
  public BranchName getBranch() {
    return this.branch;
  }

  @NotNull
  public FileSet getCommitIndex() {
    var o = commitIndex;
    if (o == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return o;
  }

  @NotNull
  public Map getCommitsByBranch() {
    var o = commitsByBranch;
    if (o == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return o;
  }

  @NotNull
  public BranchTracking getGraph() {
    var o = graph;
    if (o == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    }
    return o;
  }
}
