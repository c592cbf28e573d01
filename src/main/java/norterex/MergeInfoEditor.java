package norterex;

import lombok.SneakyThrows;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.util.SVNMergeInfoUtil;

/**
 * Turns an svn:mergeinfo property on an opened directory into merge parents: the tips of merged
 * branches are added to children when everything they bring in is covered by the merged ranges.
 */
public class MergeInfoEditor extends RevisionTrackingEditor {
    private CommitHash startCommit;
    private final String pathPrefix;

    public MergeInfoEditor(final ChangeReceiver provider, final GitSvnRepository r, final SvnRemote remote,
                           final String pathPrefix) {
        super(provider, r, remote);
        this.pathPrefix = pathPrefix;
    }

    @Override
    public void addWithCopy(@NotNull final BranchBinding binding, @Nullable final String originPath,
                         final long originRevision) {
        // An add has no earlier state, so there is never a target node; only the source node is
        // resolved.
        reset();
        targetNode = null;
        sourceNode = resolveNode(attributeSource, binding);
    }

    @Override
    public void openWithRevision(@NotNull final BranchBinding binding, final long revision) {
        reset();
        // Added or replaced entries do not carry earlier history, so only plain opens get a target
        // node.
        if (isEligible(attributeSource, binding)) {
            targetNode = fetchNode(binding);
        } else {
            targetNode = null;
        }
        sourceNode = resolveNode(attributeSource, binding);
    }

    @Override
    public void changeDirProperty(@NotNull final String name, final SVNPropertyValue propertyValue) {
        if (editContext.hasChanges() &&
            propertyValue != null &&
            propertyValue.isString() &&
            "svn:mergeinfo".equals(name)) {
            // Kept in a field because collectOrdered walks down to this commit; with no current
            // node, nothing is walked.
            startCommit = getCurrentNode();
            if (startCommit == null) {
                return;
            }
            processMergeInfo(propertyValue.getString(), repository, revisionSource);
        }
    }

    @SneakyThrows
    protected void processMergeInfo(final String rawMergeInfo,
                                    final GitSvnRepository repository,
                                    final SvnRemote rm) {
        Map mergeInfo;
        try {
            mergeInfo = SVNMergeInfoUtil.parseMergeInfo(
                    new StringBuffer(rawMergeInfo), null);
        } catch (final SVNException e) {
            // Mergeinfo that cannot be parsed is ignored, and no children are added.
            return;
        }

        final CommitHash node = getCurrentNode();
        if (node == null) {
            return;
        }
        final RevWalk walk = new RevWalk(repository.getRepository());
        try {
            final RevCommit target = GitUtils.parseCommit(walk, node.getObjectId());
            Map ranges = new HashMap();
            Map history = new HashMap();
            Set allCommits = new HashSet();
            final List rc = collectMergeCommits(
                    repository, rm, mergeInfo, walk, ranges, history, allCommits
            );
            List commits = new ArrayList();
            collectOrdered(walk, rc, commits);

            // Keep the tips whose commits outside the target's history all
            // belong to merged ranges.
            List mergeable = new ArrayList();
            // Every commit in the target's history; a tip's walk stops at the first commit it
            // shares with this list.
            List reachable = GitUtils.listCommits(repository, target);
            for (Iterator i = commits.iterator(); i.hasNext();) {
                final RevCommit commit = (RevCommit) i.next();
                List branch = GitUtils.listCommits(repository, commit);
                boolean reached = false;
                // Stays true only if every commit the tip adds above the target is inside some
                // merged range; a single unmerged commit rules the tip out.
                boolean fromValidated = true;
                for (Iterator j = branch.iterator(); j.hasNext();) {
                    final RevCommit branched = (RevCommit) j.next();
                    for (Iterator k = reachable.iterator(); k.hasNext();) {
                        final RevCommit merged = (RevCommit) k.next();
                        if (branched.getId().equals(merged.getId())) {
                            reached = true;
                            break;
                        }
                    }
                    if (reached) {
                        break;
                    }
                    if (!allCommits.contains(CommitHash.fromNullableId(branched))) {
                        fromValidated = false;
                        break;
                    }
                }
                if (fromValidated) {
                    mergeable.add(commit);
                }
            }

            // Drop the tips reachable from another tip; the rest become children.
            List tips = new ArrayList();
            filterTips(walk, mergeable, tips);
            for (Iterator i = tips.iterator(); i.hasNext();) {
                final RevCommit tip = (RevCommit) i.next();
                children.add(CommitHash.fromNullableId(tip.toObjectId()));
            }

        } finally {
            walk.dispose();
        }
    }

    private boolean isEligible(final ChangeSource source, final BranchBinding binding) {
        final ChangeEntry2 entry = source.getCommitRef().getEntry(binding.getLocal());
        return (entry == null || (!entry.isAdd() && !entry.isReplaced()));
    }

    /**
     * Checks for each tip whether it is reachable from another tip. Tips that
     * are reachable from any other tip are filtered out; the remaining ones are
     * added to <code>results</code>.
     *
     * @param walk    commit walker
     * @param tips    List of RevCommits
     * @param results List of RevCommits to populate
     */
    private void filterTips(final RevWalk walk, final List tips, final List results) throws IOException {
        // Clears walk flags left by collectOrdered so the reachability walks start fresh.
        for (Iterator i = tips.iterator(); i.hasNext();) {
            ((RevCommit) i.next()).reset();
        }
        for (Iterator i = tips.iterator(); i.hasNext();) {
            final RevCommit tip = (RevCommit) i.next();
            boolean reachable = false;
            for (Iterator j = tips.iterator(); j.hasNext();) {
                final RevCommit other = (RevCommit) j.next();
                if (tip.equals(other)) {
                    continue;
                }

                // Each pair gets its own walk from the other tip; tip is dropped if reachable from
                // any other tip, so for A below B only B is kept.
                walk.reset();
                walk.markStart(other);
                walk.setRevFilter(RevFilter.ALL);

                for (Iterator k = walk.iterator(); k.hasNext();) {
                    final RevCommit commit = (RevCommit) k.next();
                    if (tip.toObjectId().equals(commit)) {
                        reachable = true;
                        break;
                    }
                    // Marking each visited commit uninteresting stops its ancestors from being
                    // emitted again on this walk.
                    walk.markUninteresting(walk.parseCommit(commit));
                }
            }
            if (reachable) {
                continue;
            }
            results.add(tip);
        }
    }

    /**
     * Collects the given revision <code>tips</code> in topological order,
     * walking from them down to the start commit.
     *
     * @param walk A commit walker
     * @param tips A list of integrated revisions
     * @param ordered A list to collect tips in ordering
     */
    private void collectOrdered(final RevWalk walk, final List tips, final List ordered) throws IOException {
        walk.reset();
        walk.setRevFilter(RevFilter.ALL);
        walk.sort(RevSort.TOPO);
        for (Iterator i = tips.iterator(); i.hasNext();) {
            final RevCommit commit = (RevCommit) i.next();
            commit.reset();
            walk.markStart(commit);
        }
        // Stops the walk at the start commit, so only commits above it are ordered; startCommit
        // must already be set.
        walk.markUninteresting(walk.parseCommit(startCommit.getObjectId()));
        for (Iterator i = walk.iterator(); i.hasNext();) {
            final RevCommit commit = (RevCommit) i.next();
            walk.markUninteresting(walk.parseCommit(commit));
            // The walk emits every commit, but only the given tips are kept, in topological order.
            if (tips.contains(commit)) {
                ordered.add(commit);
            }
        }
    }

    /**
     * Accumulate a list of <code>RevCommit</code> objects, one for each mapped
     * path of <code>mergeInfo</code>: the commit of its latest merged range.
     *
     * @param repository   repository binding
     * @param rm           remote provider
     * @param mergeInfo    a map of relative path and SVNMergeRangeList pairs
     * @param walk         commit walker
     * @param ranges       receives, per collected commit, the range commits
     *                     found for its merged ranges
     * @param rangeBounds  receives, per collected commit, the commits found at
     *                     the end revisions of its merged ranges
     * @param allCommits   receives the commits of all merged ranges
     * @return the collected commits
     */
    private List collectMergeCommits(final GitSvnRepository repository, final SvnRemote rm, final Map mergeInfo,
                                     final RevWalk walk, final Map ranges, final Map rangeBounds, final Set allCommits) {
        List rc = new ArrayList();
        for (Iterator i = mergeInfo.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry) i.next();
            collectRanges(
                    repository, rm, walk, ranges, rangeBounds, rc, (String) e.getKey(),
                    (SVNMergeRangeList) e.getValue(), allCommits
            );
        }
        return rc;
    }

    private void collectRanges(final GitSvnRepository repository,
                               final SvnRemote rm,
                               final RevWalk walk, final Map ranges, final Map rangeBounds, final List rc,
                               String path, final SVNMergeRangeList rangeList,
                               final Set allCommits) {
        // For each merged range, look up the commits of its bounds in the
        // revision history of the branch mapped to the path.
        List mergeVectors = new ArrayList();
        List validatedRangeBounds = new ArrayList();
        // Paths outside "/" + pathPrefix are skipped. The prefix is then cut with its leading
        // slash, so "/pre/x" with prefix "pre" becomes "/x".
        if (pathPrefix.length() > 0) {
            if (!path.startsWith("/" + pathPrefix)) {
                return;
            }
            path = path.substring(pathPrefix.length() + 1);
        }
        final SvnUrl repoUrl = SvnUrl.parseEncoded(rm.getRemote().getUrl().toString() + path);
        final BranchMapping branchMapping = repository.findRemoteLocation(repoUrl, rm.getRemote());
        // A path with no branch mapping adds no commits.
        if (branchMapping == null) {
            return;
        }
        final RevisionHistory history =
                rm.getBranch(branchMapping.getBranch().getRemoteRef());

        long latestStart = -1;
        CommitHash age = null;
        for (Iterator i = Arrays.asList(rangeList.getRanges()).iterator(); i.hasNext();) {
            final SVNMergeRange range = (SVNMergeRange) i.next();

            // The range's end revision becomes start and start revision + 1 becomes end. A range
            // 10-15 therefore covers revisions 11 to 15.
            final long start = range.getEndRevision();
            final long end = range.getStartRevision() + 1;
            final CommitHash startCommit = history.getPrevious(start, end);
            final CommitHash endCommit = history.getRange(end, start);

            // Commits are recorded even when a bound is missing, so later checks still count them
            // as merged.
            allCommits.addAll(history.listRange(end, start));
            if (startCommit == null || endCommit == null) {
                continue;
            }
            validatedRangeBounds.add(endCommit);
            mergeVectors.add(startCommit);

            // The range ending at the highest revision decides which commit stands for this path.
            if (latestStart < start) {
                latestStart = start;
                age = startCommit;
            }
        }
        // No range had both bounds, so age stayed null and nothing is recorded.
        if (latestStart == -1) {
            return;
        }
        final RevCommit rev = walk.lookupCommit(age.getObjectId());
        rangeBounds.put(CommitHash.fromNullableId(rev), mergeVectors);
        ranges.put(CommitHash.fromNullableId(rev), validatedRangeBounds);
        rc.add(rev);
    }
}
