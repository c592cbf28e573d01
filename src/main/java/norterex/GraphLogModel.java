/*
 * Builds and holds the commit log graph for one repository root. create makes the model and runs
 * createState once to fill current with a repository snapshot, refs, branches, stash index and
 * git-flow settings. refresh builds a fresh GraphState through a new client environment, fills its
 * graph in buildAndStore, and only then swaps it in as current. rebuild reruns buildAndStore on
 * the existing state, and updateSettings and setMinLimit change the current state in place.
 * current is read and replaced under the model's monitor, and each GraphState is locked on its own
 * monitor, while environment creation and the graph walk run outside the model lock.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model of the commit log graph of a repository. Holds the current graph state and rebuilds it on refresh.
 */
public final class GraphLogModel implements NodeSource {
    /**
     * Used for the one-time "Initialize" debug message in create and the timing line refresh logs
     * at info level.
     */
    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.graph.cache");
    /**
     * Read once at class load and passed into every FilterOptions that buildAndStore creates.
     */
    private static final boolean debugEnabled = new LogStopAtAdditionsProp().getValue();
    /**
     * Read once at class load; when true, createPositions wraps the base positions in a
     * ParentOrderPositions.
     */
    private static final boolean traceEnabled = new LogPreserveParentOrderProp().getValue();

    /**
     * The root handed to environmentFactory in refresh and named in the refresh timing log.
     */
    private final RepositoryRoot repository;
    /**
     * The path the log is built for. When it is the root, createState applies the 1000-commit
     * limit, runs the rewrite handler and collects stashes; otherwise none of these happens.
     */
    private final UnixPath repositoryRef;
    /**
     * An optional commit, resolved again against repositoryRef on every createState call.
     */
    private final TextSource2 startCommit;
    private final EntryKind kind;
    private final RewriteHandler rewriteHandler;
    private final HistoryUpdater historyUpdater;
    /**
     * Created once per model and passed to every graph build, so successive refreshes and rebuilds
     * share it.
     */
    private final CommitCache commitCache;
    /**
     * The z flag given to create, passed on to BranchSnapshot.create and to stash collection.
     */
    private final boolean flagged;

    /**
     * Null until create assigns the first state; refresh replaces it under the model lock, and the
     * settings methods mutate it in place.
     */
    private GraphState current;

    @Override
    @NotNull
    public AbstractGraph getSource() {
        AbstractGraph logSnapshot = getLogSnapshot();
        if (logSnapshot == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return logSnapshot;
    }

    /**
     * The exception argument indexes skip 1, 5 and 6 because z, startCommit and checkState may be
     * null or are primitives. The first state is built with z=true, which reaches the rewrite
     * handler. Its graph starts empty, and refresh or rebuild fill it.
     */
    public static GraphLogModel create(@NotNull RepositoryRoot repository, boolean z, @NotNull EntryKind entryKind, @NotNull RewriteHandler rewriteHandler, @NotNull UnixPath repositoryRef, @Nullable TextSource2 startCommit, boolean checkState, @NotNull ClientEnvironment env, @NotNull LogOptions options, @NotNull HistoryUpdater historyUpdater, @NotNull CancelToken cancelToken) throws NorteRexException {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (entryKind == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (rewriteHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (repositoryRef == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
        }
        if (historyUpdater == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
        }
        if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Initialize");
        }
        // The z argument becomes the model's flagged field, not the first argument of createState.
        GraphLogModel graphLogModel = new GraphLogModel(repository, repositoryRef, startCommit, entryKind, z, rewriteHandler, historyUpdater);
        GraphState graphState = graphLogModel.createState(true, env, options, cancelToken);
        graphLogModel.current = graphState;
        // requireSupported runs on the new snapshot; if the state is neither VALID nor BARE,
        // NorteRexException propagates and the built model is never returned.
        if (checkState) {
            requireSupported(graphState.repository);
        }
        return graphLogModel;
    }

    /**
     * There are two paths: a full state read from an available repository, or a placeholder with
     * empty refs and no valid head. z is forwarded only to rewriteHandler.canRewrite, as true from
     * create and false from refresh.
     */
    private GraphState createState(boolean z, @NotNull ClientEnvironment env, @NotNull LogOptions options, @NotNull CancelToken cancelToken) throws NorteRexException {
        if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        // Only FILE and SUBMODULE kinds require the head commit to be present in the walked
        // log.
        boolean needsValidHead = kind == EntryKind.FILE || kind == EntryKind.SUBMODULE;
        boolean showLocal = options.isShowLocal();
        boolean showStashes = options.isShowStashes();
        // Only this branch sets graph, startCommit, headCommit, limit and maxTime; the placeholder
        // path below leaves them as the GraphState constructor sets them.
        if (env.isRepositoryAvailable()) {
            GitRepositoryHandle repository = env.getGitRepo();
            CommitLogWalker commitLogWalker = env.getCommitLogWalker();
            GitRepoSnapshot repository2 = GitRepoSnapshot.open(env.getRepositoryDirectory(), repository, env.getCredentialsProvider());
            TextSource2 head = repository2.getSourceInfo();
            // head is resolved to a commit along repositoryRef using showLocal as the parent
            // selection. When the snapshot has no head, the result is null and no walk is done.
            TextSource2 resolvedHead = head != null ? resolveCommit(commitLogWalker, new SourcedPath(head, this.repositoryRef), showLocal, cancelToken) : null;
            TextSource2 resolvedStart = this.startCommit != null ? resolveCommit(commitLogWalker, new SourcedPath(this.startCommit, this.repositoryRef), showLocal, cancelToken) : null;
            GitFlowConfig gitFlowConfig = GitFlowConfig.load(repository, env.getCredentialsProvider());
            RefSource refFilter = RefSource.open(new GitRepository2(repository.getRepository()), true);
            RemoteInfo remoteInfo = repository2.getState();
            BranchSnapshot branchSnapshot = BranchSnapshot.create(refFilter, remoteInfo, options.isShowMetaRefs(), this.flagged);
            StashIndex stashIndex = StashIndex.fromRepository(repository, this.repositoryRef);
            // The valid-head argument is true only for FILE or SUBMODULE kinds whose resolved head
            // exists and where commitLogWalker.isFileAt holds for repositoryRef at that commit.
            GraphState graphState = new GraphState(this, repository2, this.repositoryRef, resolvedStart, refFilter, branchSnapshot, options.getFilter(), repository2.getRefSet().getItems(), needsValidHead && resolvedHead != null && commitLogWalker.isFileAt(this.repositoryRef, resolvedHead), showLocal, showStashes, options.isShowRemote(), remoteInfo, ShallowState.create(stashIndex, repository, env.getSvnRepository()), stashIndex, gitFlowConfig, null);
            // The state's startCommit is set from the resolved head, not from resolvedStart, while
            // headCommit keeps the unresolved head.
            graphState.startCommit = resolvedHead;
            graphState.headCommit = head;
            graphState.graph = GraphCommitList.createEmpty();
            if (graphState.showRemote) {
                graphState.recyclableCommits.collectUnreachable(repository);
            }
            // The already resolved head is resolved once more. At the root, the assertion requires
            // it to map to itself; for a subpath it may move to another commit, and a null result
            // keeps the previous value.
            if (graphState.startCommit != null) {
                TextSource2 resolvedStartCommit = resolveCommit(commitLogWalker, new SourcedPath(graphState.startCommit, this.repositoryRef), showLocal, cancelToken);
                if (resolvedStartCommit != null) {
                    Assertions.check(!this.repositoryRef.isRoot() || resolvedStartCommit.equals(graphState.startCommit));
                    graphState.startCommit = resolvedStartCommit;
                }
            }
            // At the root only, the rewrite callback records a snapshot source per commit key, and
            // when its flag is set it also registers the key as an extra ref. buildAndStore later
            // attaches these sources to the built rows as notes.
            if (this.repositoryRef.isRoot()) {
                this.rewriteHandler.canRewrite(graphState, (commitKey, snapshotSource, z2) -> {
                    graphState.snapshotSources.put(commitKey, snapshotSource);
                    if (z2) {
                        graphState.stashCollector.addExtraRef(commitKey);
                    }
                }, env, z, false);
            }
            // For example, a root log starts capped at 1000 commits, while a subpath log has no
            // count cap; setMinLimit and updateSettings can change the cap later.
            graphState.limit = this.repositoryRef.isRoot() ? 1000 : Integer.MAX_VALUE;
            graphState.maxTime = Long.MAX_VALUE;
            return graphState;
        }
        // Placeholder snapshot with MISSING status and empty collections. If create was asked to
        // check state, requireSupported rejects it because MISSING is neither VALID nor BARE.
        GitRepoSnapshot repository3 = new GitRepoSnapshot(env.getRepositoryDirectory(), ValidityStatus.MISSING, GitRepositoryState.NORMAL, false, null, null, false, null, null, ItemGroup2.EMPTY, null, null, null, SubmoduleList.empty(), RemoteInfo.empty(), true, null, null, null, org.eclipse.jgit.util.FS.DETECTED, null, false, null);
        return new GraphState(this, repository3, this.repositoryRef, null, RefSource.empty(), BranchSnapshot.empty(), null, Collections.emptyList(), false, showLocal, showStashes, false, RemoteInfo.empty(), ShallowState.EMPTY, StashIndex.EMPTY, null, null);
    }

    @NotNull
    public synchronized GraphCommitList getLogSnapshot() {
        GraphCommitList graph = Assertions.checkNotNull(this.current).getGraph();
        if (graph == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return graph;
    }

    @NotNull
    public RepositoryRoot getRepository() {
        RepositoryRoot repository4 = this.repository;
        if (repository4 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return repository4;
    }

    @NotNull
    public UnixPath getRepositoryRef() {
        UnixPath unixPath = this.repositoryRef;
        if (unixPath == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return unixPath;
    }

    @NotNull
    public EntryKind getRepositoryContext() {
        EntryKind entryKind = this.kind;
        if (entryKind == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return entryKind;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Builds the same kind of StashIndex that createState makes for its state, for any path and
     * repository handle.
     */
    public static StashLookup stashLookupFor(UnixPath unixPath, GitRepositoryHandle repository) {
        return StashIndex.fromRepository(repository, unixPath);
    }

    /**
     * Only VALID and BARE states allow a log; every other ValidityStatus is rejected.
     */
    /**
     * Whether a log can be built from the head: a repository on an unborn branch has none.
     */
    public static boolean isValid(@Nullable TextSource2 head) {
        // A plain null test: any non-null head passes.
        return head != null;
    }

    /**
     * For example, BARE returns true, and MISSING, as used by the placeholder snapshot, returns
     * false.
     */
    public static boolean isLogSupported(@NotNull GitRepoSnapshot repository2) {
        if (repository2 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ValidityStatus state = repository2.getMode();
        return state == ValidityStatus.VALID || state == ValidityStatus.BARE;
    }

    /**
     * Only stores arguments and creates the shared commit cache; no repository access happens
     * until create calls createState.
     */
    private GraphLogModel(@NotNull RepositoryRoot repository, @NotNull UnixPath repositoryRef, @Nullable TextSource2 startCommit, @NotNull EntryKind entryKind, boolean z, @NotNull RewriteHandler rewriteHandler, @NotNull HistoryUpdater historyUpdater) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repositoryRef == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (entryKind == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (rewriteHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (historyUpdater == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        this.repository = repository;
        this.repositoryRef = repositoryRef;
        this.startCommit = startCommit;
        this.kind = entryKind;
        this.rewriteHandler = rewriteHandler;
        this.historyUpdater = historyUpdater;
        this.commitCache = new CommitCache();
        this.flagged = z;
    }

    /**
     * The commits the log shows besides those its refs reach.
     */
    @NotNull
    public synchronized Set getExtraRefs() {
        return new HashSet(this.current.extraRefs);
    }

    @NotNull
    public synchronized BranchNode getCurrent() {
        BranchNode current = (BranchNode) Assertions.checkNotNull(this.current);
        if (current == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return current;
    }

    /**
     * This follows a fixed order: the new state is built with a short-lived environment, its time
     * threshold is taken from the old graph, it is filled by buildAndStore, and only then is it
     * published. Readers therefore keep seeing the previous graph for the whole duration.
     */
    public void refresh(@NotNull EnvironmentFactory environmentFactory, @NotNull Lookup lookup, @NotNull Collection collection, @NotNull LogOptions options, @NotNull TaskHandle taskHandle, @Nullable LogMarker logMarker, @NotNull TextSink textSink, @NotNull CancelToken cancelToken) throws NorteRexException {
        if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (lookup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (taskHandle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (textSink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        textSink.setText(DialogStrings.appendEllipsis("Initializing"));
        long currentTimeMillis = System.currentTimeMillis();
        GraphState newState;
        // The environment used for createState is closed before the graph walk; buildAndStore gets
        // its own client through a ClientEnvironmentHolder wrapping the same factory.
        try (ClientEnvironment environment = environmentFactory.createClientEnvironment(this.repository)) {
            newState = createState(false, environment, options, cancelToken);
        }
        long maxTime;
        // The old graph's minimum commit time becomes the new state's threshold. When the old
        // state had a filter and the new options have none, the threshold is lifted to
        // Long.MAX_VALUE instead.
        synchronized (this) {
            maxTime = this.current.graph.getMinTime();
            if (this.current.filter != null && options.getFilter() == null) {
                maxTime = Long.MAX_VALUE;
            }
        }
        // These settings are set on newState before the build, because buildAndStore reads
        // anchors, extraRefs, maxTime and ready from the state it is given.
        newState.anchors = lookup.resolve(newState);
        newState.extraRefs = new HashSet(collection);
        newState.maxTime = maxTime;
        newState.ready = lookup.isReady();
        buildAndStore(newState, new ClientEnvironmentHolder(this.repository, environmentFactory), taskHandle, logMarker, textSink, cancelToken);
        long currentTimeMillis2 = System.currentTimeMillis();
        LOG.info("Refreshing log for " + this.repository + " took " + (currentTimeMillis2 - currentTimeMillis) + "ms.");
        // The swap is the only step that takes the model lock after the build, so current is never
        // seen half-built.
        synchronized (this) {
            this.current = newState;
        }
    }

    /**
     * Returns true when any setting differs from the current state, then overwrites all of them.
     * The filter is compared by reference. For example, identical settings with a limit of 500
     * against a current 1000 return true.
     */
    public synchronized boolean updateSettings(@NotNull RootAnchorPair rootAnchorPair, @NotNull Collection collection, boolean z, @NotNull LogOptions options, int i) {
        if (rootAnchorPair == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (options == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        boolean z2;
        GraphState graphState = this.current;
        synchronized (graphState) {
            z2 = !Objects.equals(this.current.anchors, rootAnchorPair) | !Objects.equals(this.current.extraRefs, collection) | (this.current.showLocal != options.isShowLocal()) | (this.current.showRemote != options.isShowRemote()) | (this.current.showStashes != options.isShowStashes()) | (this.current.filter != options.getFilter()) | (this.current.limit != i) | (this.current.ready != z);
            // The same threshold lift that refresh applies when a filter is removed.
            if (this.current.filter != null && options.getFilter() == null) {
                this.current.maxTime = Long.MAX_VALUE;
            }
            this.current.anchors = rootAnchorPair;
            this.current.extraRefs = new HashSet(collection);
            this.current.showLocal = options.isShowLocal();
            this.current.showRemote = options.isShowRemote();
            this.current.showStashes = options.isShowStashes();
            this.current.filter = options.getFilter();
            this.current.limit = i;
            this.current.ready = z;
        }
        return z2;
    }

    /**
     * Only raises the cap: with a limit of 1000, i=500 leaves 1000, while i=2000 sets 2000.
     */
    public synchronized void setMinLimit(int i) {
        GraphState graphState = this.current;
        synchronized (graphState) {
            this.current.limit = Math.max(this.current.limit, i);
        }
    }

    /**
     * Replaces the current snapshot with a copy carrying the handle's index, or null when
     * getIndex(false) yields no cache, and returns that new snapshot.
     */
    public GitRepoSnapshot refreshRepository(@NotNull GitRepositoryHandle repository) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        GitRepoSnapshot repository2;
        synchronized (this) {
            IndexCache indexCache = repository.getIndex(false);
            this.current.repository = GitRepoSnapshot.copyWith(this.current.repository, indexCache != null ? indexCache.getIndex() : null);
            repository2 = this.current.repository;
        }
        return repository2;
    }

    /**
     * Rebuilds the current state in place with no log marker; settings changed by updateSettings
     * or setMinLimit take effect here.
     */
    public void rebuild(@NotNull TaskHandle taskHandle, @NotNull EnvironmentFactory environmentFactory, TextSink textSink, CancelToken cancelToken) throws NorteRexException {
        if (taskHandle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (environmentFactory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        GraphState graphState;
        synchronized (this) {
            graphState = Assertions.checkNotNull(this.current);
        }
        buildAndStore(graphState, new ClientEnvironmentHolder(graphState.repository, environmentFactory), taskHandle, null, textSink, cancelToken);
    }

    /**
     * Works in three phases: it copies settings under the state lock, builds the graph outside any
     * lock with a client from the holder, then stores the results under the state lock. The client
     * is released in between.
     */
    private void buildAndStore(GraphState graphState, ClientEnvironmentHolder clientEnvironmentHolder, TaskHandle taskHandle, @Nullable LogMarker logMarker, TextSink textSink, CancelToken cancelToken) throws NorteRexException {
        AndLimit andLimit;
        Set headRefSet;
        HashSet anchorRefs;
        synchronized (graphState) {
            // A state without anchors gets an empty graph and no client is created.
            if (graphState.anchors == null) {
                graphState.graph = GraphCommitList.createEmpty();
                return;
            }
            // The build limit combines ThresholdLimit on maxTime with a SequentialLimit of
            // SetDrainLimit over extraRefs followed by CountLimit on limit.
            andLimit = new AndLimit(new ThresholdLimit(graphState.maxTime), new SequentialLimit(new SetDrainLimit(graphState.extraRefs), new CountLimit(graphState.limit)));
            // The walk starts from the union of anchor nodes and extra refs, while the anchors are
            // passed on as a separate copy.
            headRefSet = CollectionUtils.union(new Collection[]{graphState.anchors.getNodes(), graphState.extraRefs});
            anchorRefs = new HashSet(graphState.anchors.getAnchors());
        }
        // The client is a triple: the first element is the repository handle, the second the graph
        // cache and the third the config reader, as the casts below take them.
        AttributeResult client = clientEnvironmentHolder.createClient();
        GitRepositoryHandle repository = (GitRepositoryHandle) client.getFirst();
        GraphCommitList graph;
        BranchTrackingState branchTracking;
        try {
            // Stashes are collected only for a root path; for a subpath null is passed to the
            // builder.
            Set set = graphState.repoPath.isRoot() ? graphState.stashCollector.collect(this, headRefSet, repository, this.flagged) : null;
            CommitGraphCache repoRefs = (CommitGraphCache) client.getSecond();
            GitConfigReader statusSink = (GitConfigReader) client.getThird();
            // Reads graphState rather than this.current, so a state is always built with its own
            // settings.
            FilterOptions filterOptions = new FilterOptions(graphState.graphSettings, debugEnabled, ParentMode.UNCHANGED_AND_PRIMARY_PARENT);
            Positions positions = createPositions(graphState.gitFlowConfig);
            // A bare repository gets HistoryUpdater.DUMMY instead of the model's updater.
            HistoryUpdater historyUpdater = repository.isBare() ? HistoryUpdater.DUMMY : this.historyUpdater;
            graph = LogGraphBuilder2.buildLogGraph(graphState.repoPath, new RootAnchorPair(headRefSet, anchorRefs), graphState.branchSnapshot, graphState.filter, andLimit, filterOptions, this.commitCache, repoRefs, repository, statusSink, new LogUpdateRequest(graphState.getRepository(), repository, logMarker), graphState.shallowState, graphState.ready, historyUpdater, set, positions, new LogCallbackAdapter(this, taskHandle, graphState), textSink, cancelToken);
            RefSource refFilter = graphState.refFilter;
            BranchName currentBranch = refFilter.getHead();
            // Tracking state is computed only when the ref source reports a head branch; otherwise
            // it is null.
            branchTracking = currentBranch != null ? BranchTrackingState.create(currentBranch, graphState.getRemoteInfo(), refFilter, true, true, repository, cancelToken) : null;
        } finally {
            // Runs on success or exception, so the client is released even when the build throws.
            clientEnvironmentHolder.releaseClient(repository);
        }
        synchronized (graphState) {
            // After cancellation the built graph is dropped and the state keeps its previous
            // graph, tracking and threshold.
            if (cancelToken.isCancelled()) {
                return;
            }
            graphState.graph = graph;
            graphState.branchTracking = branchTracking;
            // The new graph's minimum commit time becomes the threshold for the next build of this
            // state.
            graphState.maxTime = graph.getMinTime();
            // Each row gets whatever snapshotSources holds for its commit, as recorded by the
            // rewrite callback in createState.
            for (LogCommitRow commitRow3 : (List<LogCommitRow>) graph.getCommits()) {
                commitRow3.setNote((SnapshotSource) graphState.snapshotSources.get(commitRow3.getCommit()));
            }
        }
    }

    /**
     * z is showLocal, which selects the parent-following mode used while searching for the commit.
     */
    private TextSource2 resolveCommit(CommitLogWalker commitLogWalker, SourcedPath sourcedPath, boolean z, CancelToken cancelToken) throws NorteRexException {
        return commitLogWalker.findCommit(sourcedPath, GraphCommitList.parentsSelection(z), cancelToken);
    }

    /**
     * The exception's detail names the repository directory and its state, for example a MISSING
     * repository.
     */
    private static void requireSupported(@NotNull GitRepoSnapshot repository2) throws NorteRexException {
        if (repository2 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ValidityStatus state = repository2.getMode();
        if (isLogSupported(repository2)) {
            return;
        }
        throw new NorteRexException("Can't create Log for repository.", "The repository at '" + repository2.getDirectory() + "' is in '" + state + "' state.");
    }

    /**
     * The wrapping order is base positions, then the optional ParentOrderPositions, then git-flow delegation
     * as the outermost layer.
     */
    private static Positions createPositions(@Nullable GitFlowConfig gitFlowConfig) {
        Positions positions = Positions.create();
        if (traceEnabled) {
            positions = new ParentOrderPositions(positions);
        }
        if (gitFlowConfig != null) {
            positions = new BranchOrderPriority(positions, gitFlowConfig);
        }
        return positions;
    }
}
