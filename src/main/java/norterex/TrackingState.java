/*
 * Works out how a local branch commit relates to its upstream and push target: how many commits it
 * is ahead and behind, and optionally which commits are unmerged (pushable). resolveTracking picks
 * the upstream, push ref and their commits into a TrackingCandidate. computeTrackingState turns a
 * candidate into an immutable TrackingState in one of two ways. With an active upstream it runs
 * one reachability walk; otherwise it goes through evaluateTracking against remote-tracking branch
 * tips. computeCurrentState only collects unmerged commits for the head commit. A system property
 * can make both compute methods return null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingState {

    private static final Logger2 logger = LoggerFactory.getLogger("norterex.core.tracking");
    /**
     * Defaults to on; when off, computeTrackingState and computeCurrentState log and return null.
     */
    private static final boolean trackingStateEnabled = SystemProps.getBooleanProperty("debug.trackingState.enabled", true);
    /**
     * The first key falls back to the second, which defaults to false. When true,
     * listTrackedBranches keeps branches of pruned remotes in the comparison set.
     */
    private static final boolean includeMirrorRemotes = SystemProps.getBooleanProperty("journal.includeMirrorRemotes",
            SystemProps.getBooleanProperty("pushableCommits.includeMirrorRemotes", false));

    /**
     * A commit, not a name: the candidate's remote ref, or the head commit in computeCurrentState.
     */
    private final TextSource2 branch;
    /**
     * Both compute paths store the candidate's local branch name here; computeCurrentState stores
     * null.
     */
    private final BranchName upstream;
    /**
     * The configured upstream on the active path, otherwise what RemoteInfo.findUpstream returns
     * for the branch.
     */
    private final BranchName remoteBranch;
    private final BranchName trackingBranch;
    /**
     * Lengths of the chains kept by collectCommits, so they can be smaller than the raw walk
     * results.
     */
    private final int aheadCount;
    private final int behindCount;
    private final RemoteInfo repository;

    /**
     * Returns null when the branch name is invalid or does not resolve. A valid configured target
     * gives an active candidate with no push ref, but only with includeUpstreamCommit and a
     * resolving target. Otherwise the first push ref is added. The result is null when there is no
     * upstream and includePushOnly is false.
     */
    @Nullable
    public static TrackingCandidate resolveTracking(@NotNull BranchName branchName, @NotNull RemoteInfo remote,
                                                    boolean includeUpstreamCommit, boolean includePushOnly, @NotNull TrackingContext ctx) {

        if (!BranchName.isValidName(branchName.refName())) {
            return null;
        }
        final TextSource2 branch = ctx.resolveCommit(branchName);
        if (branch == null) {
            return null;
        }

        final TrackingConfig branchConfig = remote.findTrackingTarget(branchName);
        final BranchName trackingBranch = branchConfig != null ? branchConfig.getTargetRef() : null;
        if (trackingBranch != null && BranchName.isValidName(trackingBranch.refName())) {
            if (!includeUpstreamCommit) {
                return null;
            }
            final TextSource2 tracking = ctx.resolveCommit(trackingBranch);
            if (tracking == null) {
                return null;
            }
            return new TrackingCandidate(branchName, trackingBranch, true, null, branch, tracking, null);
        }

        // Reached when the configured target is absent or has an invalid name. An invalid
        // configured name stays the assumed upstream; the fetch mapping is used only when nothing
        // was configured.
        final BlockSplit<BranchName, RemoteRef> fetchRef = remote.resolveFetch(branchName, null, false);
        BranchName assumedTracking = trackingBranch;
        if (assumedTracking == null) {
            assumedTracking = fetchRef != null ? fetchRef.getFirst() : null;
        }
        if (assumedTracking == null && !includePushOnly) {
            return null;
        }
        final TextSource2 tracking = assumedTracking != null ? ctx.resolveCommit(assumedTracking) : null;
        final BlockSplit<List<BranchName>, RemoteEntry2> push = remote.resolvePush(branchName, null, false, false);
        final List<? extends BranchName> pushRefs = push != null ? push.getFirst() : Collections.<BranchName>emptyList();
        // Only the first push destination counts; an absent or empty push mapping leaves both push
        // values null.
        final BranchName pushRef = pushRefs.size() > 0 ? pushRefs.get(0) : null;
        final TextSource2 pushCommit = pushRef != null ? ctx.resolveCommit(pushRef) : null;

        return new TrackingCandidate(branchName, assumedTracking, trackingBranch != null, pushRef, branch, tracking, pushCommit);
    }

    @Nullable
    public static TrackingState computeTrackingState(@NotNull TrackingCandidate candidate, @NotNull TrackingContext ctx,
                                                     @NotNull RemoteInfo repository,
                                                     @Nullable List<TextSource2> unmergedCommits,
                                                     @NotNull CancelToken cancel) {

        if (!trackingStateEnabled) {
            logger.info("Tracking state disabled.");
            return null;
        }

        final BranchName tracking = candidate.getUpstream();

        // With a configured, valid upstream, counts are taken straight from branch tip to merge
        // ref, and upstream/remote fields are filled differently from the fallback below. An
        // upstream only guessed from the fetch refspec may not resolve and takes the fallback.
        if (candidate.getActiveUpstream() != null && BranchName.isValidName(tracking.refName())) {
            final BranchName branchName = candidate.getBranch();
            final BranchName trackingBranch = Assertions.checkNotNull(tracking);
            final TextSource2 tip = candidate.getRemoteRef();
            final TextSource2 compare = Assertions.checkNotNull(candidate.getMergeRef());
            final GraphWalker graphWalker = ctx.getGraph();
            final CommitReachability2 distance = CommitReachability2.createForStore(graphWalker);
            // A single walk fills both lists; its returned total only feeds the debug log.
            distance.addFrom(tip);
            distance.addTo(compare);
            final List<TextSource2> ahead = new ArrayList<TextSource2>();
            final List<TextSource2> behind = new ArrayList<TextSource2>();
            final int total = distance.collectCommitsAll(ahead, behind, null, cancel);

            if (logger.isDebugEnabled()) {
                logger.debug("Evaluation of tracking state for " + branchName + " tracking " + trackingBranch + " of " + graphWalker.getGitDir() + " took " + total + " commits.");
            }

            final List<TextSource2> aheadReachable = collectCommits(ahead, graphWalker);
            final List<TextSource2> behindReachable = collectCommits(behind, graphWalker);
            // The pushable commits are the ahead ones: the configured upstream is where a push goes.
            if (unmergedCommits != null) {
                unmergedCommits.addAll(aheadReachable);
            }
            // Constructor order puts the local branch name in upstream and the configured upstream
            // in remoteBranch, leaving trackingBranch null.
            return new TrackingState(tip, branchName, trackingBranch, null, aheadReachable.size(), behindReachable.size(), repository);
        }

        final BranchName branchName = candidate.getBranch();
        final BranchName trackingBranch = tracking;
        final TextSource2 branchRef = candidate.getRemoteRef();
        final BranchName upstream = repository.findUpstream(branchName);
        final TextSource2 upstreamRef = candidate.getMergeRef();
        final BlockSplit<List<BranchName>, RemoteEntry2> push = repository.resolvePush(branchName, null, false, false);
        final List<? extends BranchName> pushRefs = push != null ? push.getFirst() : Collections.<BranchName>emptyList();
        final BranchName pushRef = pushRefs.size() > 0 ? pushRefs.get(0) : null;
        final List<TextSource2> aheadCommits = new ArrayList<TextSource2>();
        final List<TextSource2> behindCommits = new ArrayList<TextSource2>();
        // Any push ref differing from the upstream, including one when there is no upstream, moves
        // the ahead count to the push target. Example: upstream r/a with push ref r/b gives true;
        // push ref r/a gives false.
        final boolean pushOnly = pushRef != null && !Objects.equals(trackingBranch, pushRef);

        // With pushOnly, aheadCommits is withheld, so this call fills only unmerged and behind.
        // The result says whether an upstream commit existed.
        final boolean trackingEvaluated = evaluateTracking(branchRef, upstreamRef,
                trackingBranch, unmergedCommits,
                pushOnly ? null : aheadCommits,
                behindCommits,
                ctx, repository, cancel);

        if (pushOnly) {
            // Only ahead is collected here. If the push ref does not resolve, the tracking walk is
            // skipped and the ahead count becomes zero.
            evaluateTracking(branchRef, ctx.resolveCommit(pushRef), pushRef, null, aheadCommits, null, ctx, repository, cancel);
        }

        final GraphWalker graphWalker = ctx.getGraph();
        final List<TextSource2> aheadReachable = collectCommits(aheadCommits, graphWalker);
        final List<TextSource2> behindReachable = collectCommits(behindCommits, graphWalker);

        // Narrows unmerged commits to the kept ahead chain, and only when the upstream walk ran.
        // Example: unmerged [A, B, C] with chain [A, B] leaves [A, B].
        if (trackingEvaluated && unmergedCommits != null) {
            unmergedCommits.retainAll(new HashSet<TextSource2>(aheadReachable));
        }

        return new TrackingState(branchRef, branchName, upstream, trackingBranch, aheadReachable.size(), behindReachable.size(), repository);
    }

    /**
     * Returns null without a head commit. With no tracked branch, every remote-tracking tip
     * becomes a target and only unmergedCommits is filled. The state carries no names and zero
     * counts.
     */
    @Nullable
    public static TrackingState computeCurrentState(@NotNull RemoteInfo remote,
                                                    @Nullable List<TextSource2> unmergedCommits,
                                                    @NotNull TrackingContext ctx,
                                                    @NotNull CancelToken cancel) {
        if (!trackingStateEnabled) {
            logger.info("Tracking state disabled.");
            return null;
        }
        final TextSource2 head = ctx.getHead();
        if (head == null) {
            return null;
        }

        evaluateTracking(head, null, null, unmergedCommits, null, null, ctx, remote, cancel);
        return new TrackingState(head, null, null, null, 0, 0, remote);
    }

    private TrackingState(@NotNull TextSource2 branch, @Nullable BranchName upstream, @Nullable BranchName remoteBranch,
                          @Nullable BranchName trackingBranch, int aheadCount, int behindCount, @NotNull RemoteInfo repository) {
        this.upstream = upstream;
        this.branch = branch;
        this.remoteBranch = remoteBranch;
        this.trackingBranch = trackingBranch;
        this.aheadCount = aheadCount;
        this.behindCount = behindCount;
        this.repository = repository;
    }

    @NotNull
    public TextSource2 getBranch() {
        return branch;
    }

    @Nullable
    public BranchName getUpstream() {
        return upstream;
    }

    @Nullable
    public BranchName getRemoteBranch() {
        return remoteBranch;
    }

    @Nullable
    public BranchName getTrackingBranch() {
        return trackingBranch;
    }

    public int getAheadCount() {
        return aheadCount;
    }

    public int getBehindCount() {
        return behindCount;
    }

    @NotNull
    public RemoteInfo getRepository() {
        return repository;
    }

    /**
     * Starts at the first element of commits and follows first parents while each commit is in the
     * input set. It stops at a commit outside the set, at a root, or at a commit the walker cannot
     * find. Input order matters and duplicates count once. Example: for [C, B, X], where C's first
     * parent is B and B's is outside the set, the result is [C, B] and X is dropped.
     */
    private static List<TextSource2> collectCommits(@NotNull final List<TextSource2> commits,
                                                    @NotNull final GraphWalker graphWalker) {

        final Set<TextSource2> commitsToCollect = new HashSet<TextSource2>(commits);

        if (commitsToCollect.isEmpty()) {
            return Collections.<TextSource2>emptyList();
        }

        final List<TextSource2> reachable = new ArrayList<TextSource2>();

        graphWalker.runQuery(new QueryTask() {
            @Override
            public void run(NodeCache2 walker) {
                // shorten ahead/behind lists, throw out redundant merged commits
                HistoryNode node = walker.find(ObjectIds.toObjectId(commits.get(0)));
                if (node != null) {
                    while (commitsToCollect.contains(node.getNode())) {
                        reachable.add(node.getNode());
                        node = node.getParents().length > 0 ? walker.find(node.getParents()[0]) : null;
                        if (node == null) {
                            break;
                        }
                    }
                }
            }
        });

        return reachable;
    }

    /**
     * Builds two walks from the local commit: distance fills unmergedCommits, and trackingDistance
     * fills ahead and behind. Returns true only when both a tracked name and an upstream commit
     * are given, the only case in which trackingDistance runs.
     */
    private static boolean evaluateTracking(@NotNull TextSource2 local,
                                            @Nullable TextSource2 upstreamData,
                                            @Nullable BranchName tracked,
                                            @Nullable List<TextSource2> unmergedCommits,
                                            @Nullable List<TextSource2> aheadCommits,
                                            @Nullable List<TextSource2> behindCommits,
                                            @NotNull TrackingContext ctx,
                                            RemoteInfo repo,
                                            @NotNull CancelToken cancel) {

        final RefSource refs = ctx.getRefs();
        // Each listed branch must resolve to a commit, as checked in the loop below.
        final List<BranchName> tracks = listTrackedBranches(refs, repo);
        final GraphWalker graphWalker = ctx.getGraph();
        final CommitReachability2 distance = CommitReachability2.createForStore(graphWalker);
        final CommitReachability2 trackingDistance = CommitReachability2.createForStore(graphWalker);

        distance.addFrom(local);
        trackingDistance.addFrom(local);

        String remote = null;
        boolean performTracking = false;

        if (tracked != null) {
            // A tracked branch without a remote leaves remote null, which then matches other
            // branches that have no remote.
            final NamedItem remoteName = tracked.remote();
            if (remoteName != null) {
                remote = remoteName.getDescription();
            }
            if (upstreamData != null) {
                distance.addTo(upstreamData);
                trackingDistance.addTo(upstreamData);
                performTracking = true;
            }
        }

        // Without a tracked branch, every remote-tracking tip becomes a target of distance. With
        // one, other branches of the same remote are hidden from distance only. trackingDistance
        // never sees them, so ahead and behind depend on the upstream alone.
        for (final BranchName otherBranch : tracks) {
            final TextSource2 otherCommit = Assertions.checkNotNull(refs.getCommit(otherBranch));
            if (tracked == null) {
                distance.addTo(otherCommit);
                continue;
            }

            final NamedItem otherRemoteName = otherBranch.remote();
            final String otherRemote = otherRemoteName == null ? null : otherRemoteName.getDescription();
            if (Objects.equals(remote, otherRemote)) {
                if (!Objects.equals(tracked, otherBranch)) {
                    distance.addHidden(otherCommit);
                }
            }
        }

        int total = distance.collectCommitsAll(unmergedCommits, null, null, cancel);
        if (tracked != null && performTracking) {
            total += trackingDistance.collectCommitsAll(aheadCommits, behindCommits, null, cancel);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Evaluation of tracking state for " + local + " tracking " + tracked + " of " + graphWalker.getGitDir() + " took " + total + " log entries.");

            logger.debug("  ahead commits: " + aheadCommits);
            logger.debug("  behind commits: " + behindCommits);
            logger.debug("  pushable commits: " + unmergedCommits);
        }

        return performTracking;
    }

    /**
     * Keeps branches reported as remote-tracking. Unless includeMirrorRemotes is set, it drops
     * those whose remote RemoteInfo finds and marks pruned. Branches with no remote, or with an
     * unknown remote, stay. Removal goes through the iterator, since removing from the list
     * directly inside the loop would throw ConcurrentModificationException.
     */
    private static List<BranchName> listTrackedBranches(@NotNull RefSource refs, @NotNull RemoteInfo repository) {
        final List<BranchName> tracks = new ArrayList<BranchName>();
        for (BranchName branch : refs.branchNames()) {
            if (branch.isRemoteTracking(true)) {
                tracks.add(branch);
            }
        }

        if (includeMirrorRemotes) {
            return tracks;
        }
        for (Iterator<BranchName> each = tracks.iterator(); each.hasNext();) {
            final BranchName branch = each.next();
            final NamedItem remote = branch.remote();
            if (remote == null) {
                continue;
            }
            final RemoteRef remoteRef = repository.findRemote(remote);
            if (remoteRef != null && remoteRef.isPruned()) {
                each.remove();
            }
        }
        return tracks;
    }
}
