/*
 * Computes how a branch stands against its upstream: ahead and behind counts, the commits not yet
 * pushed, and the related push and mirror branch names, all held in final fields. forCurrentBranch
 * and forBranch collect the repository, remote info and ref source from a ClientEnvironment and
 * pass them to create. create either returns null early, takes the SVN history path through
 * createFromHistory, or resolves a TrackingCandidate and computes a TrackingState from it. Both
 * paths pass the collected commit ids through filterRefs, which follows them along first parents
 * and stops at the first commit whose metadata carries a non-negative SVN revision. The static
 * helpers answer related questions: whether the upstream is ahead, which commits diverge from the
 * push branch, and which git-flow base branch a feature or hotfix branch follows.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchTrackingState {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.core.tracking");
    /**
     * Read once when the class loads, with a default of true; when the property is false, create
     * returns null on every call.
     */
    private static final boolean trackingEnabled = SystemProps.getBooleanProperty("debug.trackingState.enabled", true);
    private final BranchName localBranch;
    private final BranchName upstreamBranch;
    private final BranchName pushBranch;
    /**
     * Tip commit of the branch; collectDivergentCommits uses it as the source side of the
     * reachability walk against the push branch tip.
     */
    private final TextSource2 branchRef;
    private final int aheadCount;
    private final int behindCount;
    /**
     * Commits left after filterRefs; getCommits hands out a read-only view of this list.
     */
    private final List<GitCommitInfo> commits;
    private final BranchName mirrorBranch;
    private final RemoteInfo branchGraph;

    @Nullable
    public static BranchTrackingState forCurrentBranch(@NotNull ClientEnvironment environment, @NotNull CancelToken cancel) {
        // A null head ref falls back to BranchName.head, and create then decides whether that name
        // qualifies for tracking.
        BranchName branch = environment.getGitRepo().getHeadRef();
        if(branch == null) {
            branch = BranchName.head;
        }

        // Both flags are true, so create is asked to treat the branch as local and to resolve the
        // mirror.
        return forBranch(branch, environment, true, true, cancel);
    }

    @Nullable
    public static BranchTrackingState forBranch(@NotNull BranchName key, @NotNull ClientEnvironment env, boolean remote, boolean branch, @NotNull CancelToken cancel) {
        GitRepositoryHandle repo = env.getGitRepo();
        // A fresh RemoteInfo and RefSource are built on each call, so nothing is cached between
        // calls.
        return create(key, RemoteInfo.fromHandle(repo, env.getCredentialsProvider()), RefSource.open(repo.getRepository(), false), remote, branch, repo, cancel);
    }

    @Nullable
    public static BranchTrackingState create(@NotNull BranchName key, @NotNull RemoteInfo remote, @NotNull RefSource repo,
                                             boolean isLocal, boolean resolveMirror,
                                             @NotNull GitRepositoryHandle branch, @NotNull CancelToken cancel) {
        if(!trackingEnabled) {
            log.debug("Tracking state disabled.");
            return null;
        }

        // Only local branches and remote-tracking refs can have a tracking state; any other ref,
        // such as a tag, yields null.
        if(!key.isBranch() && !key.isRemoteTracking(false)) {
            log.debug("Can\'t evaluate tracking state for non-local branch \'" + key + "\'.");
            return null;
        }
        // Local branches of an SVN-backed repository take the history-based path, which ignores
        // key, isLocal and resolveMirror.
        if(key.isBranch() && ClientEnvironment.isSvnBacked(branch, new FalseGitConfigReader(branch.getFs()))) {
            return createFromHistory(remote, repo, branch, cancel);
        }

        TrackingContext ctx = TrackingContext.create(repo, branch);
        // Resolves the branch's tracking configuration; null means none could be found, and the
        // caller gets null.
        TrackingCandidate config = TrackingState.resolveTracking(key, remote, isLocal, resolveMirror, ctx);

        if(config == null) {
            return null;
        }

        // Filled by computeTrackingState with commit ids, which are then narrowed by filterRefs.
        ArrayList collected = new ArrayList();
        TrackingState state = TrackingState.computeTrackingState(config, ctx, remote, collected, cancel);

        if(state == null) {
            return null;
        }
        List filteredRefs = filterRefs(branch, collected);

        // Arguments follow the constructor order: the state's upstream becomes localBranch, its
        // remote branch becomes upstreamBranch, its tracking branch becomes pushBranch, and the
        // candidate's push target becomes mirrorBranch.
        return new BranchTrackingState(state.getUpstream(), state.getRemoteBranch(), state.getTrackingBranch(), state.getBranch(),
                state.getAheadCount(), state.getBehindCount(), filteredRefs, config.getPushTarget(), state.getRepository());
    }

    public static boolean isTrackingBranch(@NotNull GitCommitInfo info) {
        return isNonNegativeNumber(info.getMetaData());
    }

    /**
     * Null metadata and metadata that fails to parse both give false. For example, metadata that
     * decodes to revision 0 gives true, and revision -1 gives false.
     */
    public static boolean isNonNegativeNumber(@Nullable String metadata) {
        if(metadata != null) {
            GitSvnMetadataCodec codec = new GitSvnMetadataCodec();

            try {
                CommitMeta svnLocation = codec.lookupLocation(metadata);
                return svnLocation.getRevision() >= 0L;
            } catch (CommitParseException e) {
                return false;
            }
        }

        return false;
    }

    @Nullable
    public static Boolean isUpstreamAhead(@NotNull ClientEnvironment env, @NotNull CancelToken cancel) {
        GitRepositoryHandle repo = env.getGitRepo();
        BranchName branch = repo.getHeadRef();
        if(branch == null) {
            // A detached HEAD gives FALSE when it resolves to a commit, and null only when HEAD
            // does not resolve at all.
            return repo.resolveHead() == null ? null : Boolean.FALSE;
        } else {
            RemoteInfo remote = RemoteInfo.fromHandle(repo, env.getCredentialsProvider());
            // A missing tracking config, a config with no target ref, or a tip that does not
            // resolve all give false rather than null.
            TrackingConfig cfg = remote.findTrackingTarget(branch);
            if(cfg == null) {
                return Boolean.valueOf(false);
            } else {
                BranchName upstream = cfg.getTargetRef();
                if(upstream == null) {
                    return Boolean.valueOf(false);
                } else {
                    TextSource2 tip = repo.resolve(branch);
                    TextSource2 upTip = repo.resolve(upstream);
                    if(tip != null && upTip != null) {
                        // The result is reachesTarget with the upstream tip as the source and the
                        // branch tip as the target.
                        CommitReachability2 reach = CommitReachability2.create(repo);
                        reach.addFrom(upTip);
                        reach.addTo(tip);
                        return Boolean.valueOf(reach.reachesTarget(cancel));
                    } else {
                        return Boolean.valueOf(false);
                    }
                }
            }
        }
    }

    /**
     * Appends to the caller's lists rather than replacing them; nothing is added when there is no
     * push branch or it does not resolve. Each side's commit ids are cut down by walkCommitChain
     * to the first-parent chain that starts at its first id, then turned into commit info, in
     * order.
     */
    public static void collectDivergentCommits(@NotNull BranchTrackingState state, @NotNull List<GitCommitInfo> local,
                                               @NotNull List<GitCommitInfo> remote, @NotNull ClientEnvironment env, @NotNull CancelToken cancel) {
        BranchName pushBranch = state.pushBranch;
        GitRepositoryHandle repo = env.getGitRepo();
        if(pushBranch != null) {
            TextSource2 pushTip = repo.resolve(pushBranch);
            if(pushTip != null) {
                CommitReachability2 reach = CommitReachability2.create(repo);
                reach.addFrom(state.branchRef);
                reach.addTo(pushTip);
                ArrayList localRefs = new ArrayList();
                ArrayList remoteRefs = new ArrayList();
                reach.collectCommits(localRefs, remoteRefs, null, true, cancel);
                GraphWalker walker = GitRepositoryHandle.createContext(repo);
                local.addAll(toRefInfos(repo, walkCommitChain(localRefs, walker)));
                remote.addAll(toRefInfos(repo, walkCommitChain(remoteRefs, walker)));
            }
        }
    }

    /**
     * Returns null when local or flow is null, or when the branch is neither a feature nor a
     * hotfix branch. Features are based on develop and hotfixes on master. A configured tracking
     * target of that base branch wins if it resolves and either the local base is unresolved or
     * the ancestor check between the two tips passes. With no config, the remote found by
     * findBranch is tried the same way; otherwise the local base branch itself is returned.
     */
    @Nullable
    public static BranchName findTrackingBranch(@Nullable BranchName local, @NotNull GitRepositoryHandle repo, @Nullable GitFlowConfig flow,
                                                @NotNull RemoteInfo graph, @NotNull CancelToken cancel) {
        if (local == null || flow == null)
            return null;
        boolean feature = flow.isFeatureBranch(local);
        if (feature || flow.isHotfixBranch(local)) {
            BranchName standardBranch = !feature ? flow.getMasterRef() : flow.getDevelopRef();
            TextSource2 expected = repo.resolve(standardBranch);
            TrackingConfig contrived = graph.findTrackingTarget(standardBranch);
            if (contrived != null) {
                BranchName fromGraph = contrived.getTargetRef();
                if (fromGraph != null) {
                    TextSource2 actual = repo.resolve(fromGraph);
                    if (actual != null && (expected == null || CommitReachability2.isAncestor(new LabeledValue(actual), new LabeledValue(expected), repo, cancel)))
                        return fromGraph;
                }
            } else {
                Describable2 remote = GitFlowConfig.findBranch(graph, flow, repo);
                if (remote != null) {
                    BranchName genericBranch;
                    if (!feature) {
                        genericBranch = BranchName.remoteBranch(remote.getDescription(), flow.getMasterBranch());
                    } else {
                        genericBranch = BranchName.remoteBranch(remote.getDescription(), flow.getDevelopBranch());
                    }
                    TextSource2 actual = repo.resolve(genericBranch);
                    if (actual != null && (expected == null || CommitReachability2.isAncestor(new LabeledValue(actual), new LabeledValue(expected), repo, cancel)))
                        return genericBranch;
                }
            }
            // Reached also when a tracking config exists but fails its check; in that case the
            // remote found by findBranch is not tried.
            return standardBranch;
        }
        return null;
    }

    protected BranchTrackingState(@Nullable BranchName local, @Nullable BranchName remote, @Nullable BranchName contrived,
                                  @NotNull TextSource2 branchRef, int aheadCount, int behindCount,
                                  @NotNull List<GitCommitInfo> commits, @Nullable BranchName mirror, @NotNull RemoteInfo remoteBranch) {
        this.localBranch = local;
        this.upstreamBranch = remote;
        this.pushBranch = contrived;
        this.branchRef = branchRef;
        this.aheadCount = aheadCount;
        this.behindCount = behindCount;
        this.commits = commits;
        this.mirrorBranch = mirror;
        this.branchGraph = remoteBranch;
    }

    @Nullable
    public final BranchName getLocalBranch() {
        return this.localBranch;
    }

    @Nullable
    public final BranchName getUpstreamBranch() {
        return this.upstreamBranch;
    }

    @Nullable
    public BranchName getPushBranch() {
        return this.pushBranch;
    }

    public final int getAheadCount() {
        return this.aheadCount;
    }

    public final int getBehindCount() {
        return this.behindCount;
    }

    @NotNull public final List<GitCommitInfo> getCommits() {
        // Wraps the list on each call without copying it, so the view reflects the stored list.
        List list = Collections.unmodifiableList(this.commits);
        return list;
    }

    @Nullable
    public final BranchName getMirrorBranch() {
        return this.mirrorBranch;
    }

    // Commits up to and including the last tracking commit are dropped.
    @NotNull
    private static List filterRefs(GitRepositoryHandle repo, List<TextSource2> refs) {
        GraphWalker walker = GitRepositoryHandle.createContext(repo);
        ArrayList result = new ArrayList();
        Iterator iterator = walkCommitChain(refs, walker).iterator();

        while(iterator.hasNext()) {
            TextSource2 oid = (TextSource2)iterator.next();
            GitCommitInfo commit = repo.getCommitInfo(oid);
            // Keeps only commits before the first tracking commit in walk order. For example, the
            // chain A, B (tracking), C yields [A]; empty input yields an empty list.
            if(isTrackingBranch(commit)) {
                break;
            } else {
                result.add(commit);
            }
        }

        return result;
    }

    @Nullable
    private static BranchTrackingState createFromHistory(@NotNull RemoteInfo handle, @NotNull RefSource refs,
                                                         @NotNull GitRepositoryHandle repository, @NotNull CancelToken token) {
        ArrayList refList = new ArrayList();
        // refList is filled by computeCurrentState; this path never sets a mirror branch.
        TrackingState state = TrackingState.computeCurrentState(handle, refList, TrackingContext.create(refs, repository), token);
        if(state == null) {
            return null;
        }
        List filteredRefs = filterRefs(repository, refList);

        return new BranchTrackingState(state.getUpstream(), state.getRemoteBranch(), state.getTrackingBranch(), state.getBranch(),
                state.getAheadCount(), state.getBehindCount(), filteredRefs, null, state.getRepository());
    }
    @NotNull
    private static List toRefInfos(@NotNull GitRepositoryHandle repository, List<TextSource2> texts) {
        ArrayList commits = new ArrayList();
        Iterator iterator = texts.iterator();

        while(iterator.hasNext()) {
            TextSource2 reference = (TextSource2)iterator.next();
            commits.add(repository.getCommitInfo(reference));
        }
        return commits;
    }
    // Follows first parents from the first id as long as the commits are part of the given ids.
    @NotNull
    private static List walkCommitChain(@NotNull List<TextSource2> ids, @NotNull final GraphWalker walker) {
        // The allowed ids; empty input returns an immutable empty list without running a query.
        final HashSet visited = new HashSet(ids);
        if(visited.isEmpty()) {
            return Collections.emptyList();
        } else {
            final ArrayList chain = new ArrayList();
            walker.runQuery(new QueryTask() {
                public void run(NodeCache2 history) {
                    // Starts at ids.get(0), so the order of ids matters. The walk stops at a
                    // commit outside the set, a commit with no parents, or one the history cannot
                    // find. For example, ids [C, B, A], where B's first parent is X, give [C, B].
                    for(HistoryNode n = history.find(ObjectIds.toObjectId(ids.get(0)));
                        n != null && visited.contains(n.getNode());
                        n = n.getParents().length > 0? history.find(n.getParents()[0]):null) {
                        chain.add(n.getNode());
                    }

                }
            });
            return chain;
        }
    }

}
