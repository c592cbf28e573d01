/*
 * Handles svn:mergeinfo directory properties by turning merged ranges into Git commits and adding
 * them to the inherited children collection. findMergedCommits strips prefix from each merged
 * path, maps the path to a remote branch and its history, and picks one tip commit per path. It
 * then narrows the tips in three JGit RevWalk passes. First it keeps tips a topological walk
 * reaches outside the current node's history. Next it keeps tips whose added commits are all
 * covered by merged ranges, are merges, or leave the tree unchanged. Last it drops tips that are
 * ancestors of other kept tips.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevSort;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import lombok.SneakyThrows;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

public class SessionRevisionSource extends RevisionTrackingEditor {
  private final String prefix;

  public SessionRevisionSource(final ChangeReceiver destination,
                               final GitSvnRepository workspace,
                               final SvnRemote source,
                               final String prefix) {
    super(destination, workspace, source);
    this.prefix = prefix;
  }

  @Override
  public void changeDirProperty(@NotNull final String name, final SVNPropertyValue value) {
    // Returns early when editContext reports no changes. Other properties and non-string values
    // are ignored.
    if (!editContext.hasChanges()) return;

    if (value != null && value.isString() && "svn:mergeinfo".equals(name)) {
      for (RevCommit revCommit : findMergedCommits(value.getString())) {
        children.add(CommitHash.fromNullableId(revCommit.toObjectId()));
      }
    }
  }

  @SneakyThrows
  private List<RevCommit> findMergedCommits(final String value) {
    Map mergeInfo = null;
    try {
      mergeInfo = SVNMergeInfoUtil.parseMergeInfo(new StringBuffer(value), null);
    }
    catch (SVNException e) {
      // mergeInfo is broken and can't be parsed
      return Collections.emptyList();
    }

    final List<RevCommit> mergedOrigins = new ArrayList<RevCommit>();


    // Merged commits are judged against the current node, so an empty list returns when there is
    // none.
    final CommitHash anchor = getCurrentNode();

    if (anchor == null) return new ArrayList<RevCommit>();

    final RevWalk walk = new RevWalk(repository.getRepository());
    try {
      final RevWalkWrapper globalRangeWalk = new RevWalkWrapper(walk);
      final RevCommit mergeCommit = walk.lookupCommit(anchor.getObjectId());

      // Both maps are keyed by a branch tip, and their lists are index-aligned, so entry i of each
      // describes the same merged range.
      Map<CommitHash, List<CommitHash>> endPoints = new HashMap<CommitHash, List<CommitHash>>();
      Map<CommitHash, List<CommitHash>> startPoints = new HashMap<CommitHash, List<CommitHash>>();

      boolean canCalculate = true;
      for (Map.Entry<String, SVNMergeRangeList> pair : ((Map<String, SVNMergeRangeList>)mergeInfo).entrySet()) {
        if (!canCalculate) break;

        final String branchPath = pair.getKey();
        final SVNMergeRangeList mergedRanges = pair.getValue();

        List<CommitHash> ancestorEndPoints = new ArrayList<CommitHash>();
        List<CommitHash> ancestorStartPoints = new ArrayList<CommitHash>();
        String prefixedBranchPath = branchPath;
        // With a non-empty prefix, only paths starting with "/" plus prefix are used, and the
        // prefix is cut off. For prefix "repo", "/repo/branches/x" becomes "/branches/x" and
        // "/other/y" is skipped.
        if (prefix.length() > 0) {
          if (branchPath.startsWith("/" + prefix)) {
            prefixedBranchPath = branchPath.substring(prefix.length() + 1);
          } else {
            continue;
          }
        }

        // The stripped path is appended to the remote URL text and resolved to a branch mapping;
        // paths with no mapping are skipped.
        final BranchMapping mapping =
          repository.findRemoteLocation(SvnUrl.parseEncoded(revisionSource.getRemote().getUrl().toString() + prefixedBranchPath), revisionSource.getRemote());

        if (mapping == null) continue;

        final RevisionHistory history =
          revisionSource.getBranch(mapping.getBranch().getRemoteRef());

        long ancestorEndRevision = -1;
        CommitHash ancestorEndPoint = null;
        for (SVNMergeRange range : mergedRanges.getRanges()) {
          if (!canCalculate) break;

          final long endRevision = range.getEndRevision();
          // The first merged revision is taken as start + 1, so a range with start 10 and end 15
          // gives rangeStart 11.
          final long rangeStart = range.getStartRevision() + 1;

          CommitHash ancestorRangeEnd = history.getPrevious(endRevision, rangeStart);
          CommitHash ancestorRangeStart = history.getRange(rangeStart, endRevision);

          // A range is skipped when either end has no commit in the branch history.
          if (ancestorRangeEnd == null || ancestorRangeStart == null) continue;

          // The lists cross over: the commit for the range's first revision goes to endPoints and
          // the one for its last revision to startPoints. This matches the later walk, which
          // starts from the latter and stops at the former.
          ancestorEndPoints.add(ancestorRangeStart);
          ancestorStartPoints.add(ancestorRangeEnd);

          // The tip is the commit found for the range with the highest end revision, so of ranges
          // ending at 15 and 40, the one ending at 40 wins.
          if (ancestorEndRevision < endRevision) {
            ancestorEndRevision = endRevision;
            ancestorEndPoint = ancestorRangeEnd;
          }
        }

        if (ancestorEndRevision != -1) {
          final RevCommit origin_branch_tip = walk.lookupCommit(ancestorEndPoint.getObjectId());

          // If two paths resolve to the same tip, the later path's lists overwrite the earlier
          // ones.
          startPoints.put(CommitHash.fromNullableId(origin_branch_tip), ancestorStartPoints);
          endPoints.put(CommitHash.fromNullableId(origin_branch_tip), ancestorEndPoints);
          mergedOrigins.add(origin_branch_tip);
        }
      }


      List<RevCommit> firstParentOrigins = new ArrayList<RevCommit>();
      List<RevCommit> tracked = new ArrayList<RevCommit>();
      Set<RevCommit> trackedFirstParentOrigins = new HashSet<RevCommit>();
      firstParentOrigins.addAll(mergedOrigins);

      // Each pass walks topologically from the remaining tips, excluding everything reachable from
      // mergeCommit. The tip that comes first is marked tracked and leaves the list, while the
      // other tips stay. The loop ends once the walk is empty, i.e. all remaining tips are
      // already in mergeCommit's history.
      do {
        globalRangeWalk.reset();
        globalRangeWalk.setFilter(RevFilter.ALL);
        globalRangeWalk.setSort(RevSort.TOPO);
        globalRangeWalk.markUninteresting(mergeCommit);
        for (final RevCommit branch_tip : firstParentOrigins) globalRangeWalk.markStart(branch_tip);
        final RevCommit currentOrigins = globalRangeWalk.next();
        if (currentOrigins == null) break;

        tracked.clear();
        for (final RevCommit mergeOrigin : firstParentOrigins) {
          if (!currentOrigins.equals(mergeOrigin)) {
            tracked.add(mergeOrigin);
          } else {
            trackedFirstParentOrigins.add(currentOrigins);
          }
        }

        firstParentOrigins = tracked;
        tracked = new ArrayList<RevCommit>();
      } while (firstParentOrigins.size() > 0);

      List<RevCommit> finalOrigins = new ArrayList<RevCommit>();
      for (final RevCommit mergeOrigin : mergedOrigins) {
        boolean canFetchByMergeBase = true;
        // Only tips that the topological passes marked as tracked are examined.
        if (!trackedFirstParentOrigins.contains(mergeOrigin)) continue;

          globalRangeWalk.reset();
          globalRangeWalk.markStart(mergeOrigin);
          globalRangeWalk.markStart(mergeCommit);
          // MERGE_BASE yields a common ancestor of the tip and mergeCommit; a tip with none is
          // dropped.
          globalRangeWalk.setFilter(RevFilter.MERGE_BASE);

          final RevCommit commonAncestor = globalRangeWalk.next();
          if (commonAncestor == null) continue;

          // workingSet collects each commit reachable from the tip but not from the merge base.
          walk.reset();
          walk.setRevFilter(RevFilter.ALL);
          walk.markStart(mergeOrigin);
          walk.markUninteresting(walk.parseCommit(commonAncestor));

          final Set<CommitHash> workingSet = new HashSet<CommitHash>();
          for (RevCommit commit : walk) {
            workingSet.add(CommitHash.fromNullableId(commit));
          }

          // drop the commits covered by the merged ranges
          for (int i = 0; i < endPoints.get(CommitHash.fromNullableId(mergeOrigin)).size(); ++i) {
            final CommitHash mergeEnd = endPoints.get(CommitHash.fromNullableId(mergeOrigin)).get(i);
            final CommitHash mergeStart = startPoints.get(CommitHash.fromNullableId(mergeOrigin)).get(i);

            walk.reset();
            // Walks from the range's last commit down to its first, excluding the first, and then
            // removes that first commit too, so the whole range is cleared.
            walk.markStart(walk.lookupCommit(mergeStart.getObjectId()));
            walk.markUninteresting(walk.parseCommit(mergeEnd.getObjectId()));

            for (RevCommit commit : walk) {
              workingSet.remove(CommitHash.fromNullableId(commit));
            }
            workingSet.remove(mergeEnd);
          }

          // drop merge commits and commits that don't change the tree
          for (final Iterator<CommitHash> iter = workingSet.iterator(); iter.hasNext(); ) {
            final CommitHash cursor = iter.next();

            final RevCommit cursorCommit = repository.getCommit(cursor);
            // A missing or parentless commit ends the check and rejects this tip.
            if (cursorCommit == null || cursorCommit.getParents().length == 0) {
              canFetchByMergeBase = false;
              break;
            } else if (cursorCommit.getParents().length >= 2) {
              iter.remove();
            } else {
              final RevCommit parent = repository.getCommit(CommitHash.fromNullableId(cursorCommit.getParents()[0]));
              if (parent == null) {
                canFetchByMergeBase = false;
                break;
              }

              // A single-parent commit whose tree equals its parent's tree changed no content and
              // is dropped.
              if (parent.getTree().equals(cursorCommit.getTree())) {
                iter.remove();
              }
            }
          }

        // A tip is kept only when nothing remains, meaning every commit it adds is in a merged
        // range, is a merge, or leaves the tree unchanged.
        if (canFetchByMergeBase && workingSet.size() <= 0) {
          finalOrigins.add(mergeOrigin);
        }
      }

      // filter strict ancestors
      List<RevCommit> foo = finalOrigins;
      finalOrigins = new ArrayList<RevCommit>();

      for (RevCommit fooMergeTip : foo) {
        boolean isAncestor = false;
        // A candidate is dropped when some merge base with another candidate is the candidate
        // itself.
        for (RevCommit bar : foo) {
          if (fooMergeTip.equals(bar)) continue;

          walk.reset();
          walk.markStart(fooMergeTip);
          walk.markStart(bar);
          walk.setRevFilter(RevFilter.MERGE_BASE);
          // Merge bases other than the candidate are marked uninteresting before the walk
          // continues. A base equal to the candidate means the candidate is an ancestor of bar.
          for (Iterator<RevCommit> iter = walk.iterator(); iter.hasNext(); ) {
            RevCommit mergeBase = iter.next();
            if (fooMergeTip.toObjectId().equals(mergeBase)) {
              isAncestor = true;
              break;
            } else {
              walk.markUninteresting(walk.parseCommit(mergeBase));
            }
          }
        }

        // Example: with candidates A and B, where A is an ancestor of B, the merge base of the
        // pair is A, so A is dropped and only B is returned.
        if (isAncestor) continue;

        finalOrigins.add(fooMergeTip);
      }

      return finalOrigins;
    }
    finally {
      walk.dispose();
    }
  }
}
