package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph of a log as it is loaded step by step, up to a limit. The repository state is
 * read first; the graph is built from it later and published to the state piece by piece.
 */
public class GraphTree implements NodeSource {

    private final RepositoryRoot root;
    private final UnixPath path;
    @Nullable
    private final TextSource2 startRevision;
    private GraphBuildState state;

    /**
     * @param startRevision the revision the log of a file starts from; null for the head revision
     */
    public GraphTree(@NotNull RepositoryRoot root, @NotNull UnixPath path, @Nullable TextSource2 startRevision) {
        this.root = root;
        this.path = path;
        this.startRevision = startRevision;
    }

    @NotNull
    public RepositoryRoot getRoot() {
        return root;
    }

    @NotNull
    public UnixPath getPath() {
        return path;
    }

    /**
     * True once the repository state has been read.
     */
    public synchronized boolean isReady() {
        return state != null;
    }

    /**
     * The repository state and the settings of the graph; null until it is first read.
     */
    @Nullable
    public synchronized GraphSource getGraphSource() {
        return state;
    }

    @Override
    public synchronized AbstractGraph getSource() {
        return state.getOptions();
    }

    /**
     * The number of rows the graph is built up to.
     */
    public synchronized int getCapacity() {
        synchronized (state) {
            return state.rowCount;
        }
    }

    public synchronized void setLimit(int limit) {
        synchronized (state) {
            state.rowCount = limit;
        }
    }

    /**
     * Reads the repository state anew; the settings of the previous state are kept, and its graph
     * is shown until the next build.
     */
    public void load(@NotNull CommandSession session, @NotNull ProgressMonitor monitor) {
        HgRepository repository = session.getSession();
        GraphBuildState newState = new GraphBuildState(RepoState.load(root.getDirectory(), repository), RefMapBuilder.build(repository), null);
        newState.current = StatusSnapshot.create(repository);
        newState.handle = startRevision != null ? startRevision : repository.getHeadRevision();
        newState.currentRef = repository.getLockManager();
        putRefNodes(newState.nodes, newState.currentRef);
        newState.timestamp = System.currentTimeMillis();
        newState.rowCount = Integer.MAX_VALUE;
        synchronized (this) {
            GraphBuildState previous = state;
            if (previous != null) {
                synchronized (previous) {
                    newState.options = previous.options;
                    newState.selection = previous.selection;
                    newState.selected = previous.selected;
                    newState.matcher = previous.matcher;
                    newState.loading = previous.loading;
                    newState.rowCount = previous.rowCount;
                    newState.generation = previous.generation + 1;
                }
            }
            state = newState;
        }
    }

    /**
     * Files the commits of the refs a user can pick as roots: each branch with its open heads,
     * each head of a branch on its own, and each bookmark.
     */
    private static void putRefNodes(@NotNull FileSet nodes, @NotNull BranchList refs) {
        for (BranchInfo branch : refs.getBranches()) {
            for (BranchHead head : branch.getHeads()) {
                if (!head.isClosed()) {
                    nodes.put(new BranchRef2(branch.getName()), head.getTarget());
                }
                nodes.put(new BranchHeadRef(branch.getName(), head.getTarget()), head.getTarget());
            }
        }
        for (BookmarkInfo bookmark : refs.getBookmarks()) {
            if (bookmark.getCommit() != null) {
                nodes.put(new BookmarkRef(bookmark.getName()), bookmark.getCommit());
            }
        }
    }

    /**
     * Reads the repository state, takes the roots the lookup gives for it and builds the graph.
     */
    public void load(@NotNull Lookup lookup, @NotNull Set selected, @NotNull SessionFactory sessions, @NotNull RevisionFilter filter,
            @NotNull TaskHandle handle, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
        CommandSession session = sessions.create(root);
        try {
            load(session, monitor);
            GraphBuildState newState;
            synchronized (this) {
                newState = state;
            }
            RootAnchorPair selection = lookup.resolve(newState);
            synchronized (newState) {
                newState.selection = selection;
                newState.selected = new HashSet(selected);
                newState.matcher = filter.getMatcher();
                newState.loading = lookup.isReady();
            }
            build(newState, session.getSession(), handle, monitor, token);
        } finally {
            session.release();
        }
    }

    /**
     * Builds the graph of the current state anew with its settings.
     */
    public void load(@NotNull SessionFactory sessions, @NotNull TaskHandle handle, @NotNull ProgressMonitor monitor,
            @NotNull CancelToken token) throws NorteRexException {
        GraphBuildState current;
        synchronized (this) {
            current = state;
        }
        CommandSession session = sessions.create(root);
        try {
            build(current, session.getSession(), handle, monitor, token);
        } finally {
            session.release();
        }
    }

    /**
     * Applies the settings to the current state and returns whether any of them differed. The
     * matcher is compared by reference.
     */
    public synchronized boolean loadSelection(@NotNull RootAnchorPair selection, @NotNull Set selected, boolean ready,
            @NotNull RevisionFilter filter, int limit) {
        synchronized (state) {
            boolean changed = !Objects.equals(state.selection, selection) | !Objects.equals(state.selected, selected)
                    | (state.loading != ready) | (state.matcher != filter.getMatcher()) | (state.rowCount != limit);
            state.selection = selection;
            state.selected = new HashSet(selected);
            state.loading = ready;
            state.matcher = filter.getMatcher();
            state.rowCount = limit;
            return changed;
        }
    }

    /**
     * The settings are read under the state lock, so the long build runs without holding it;
     * previews reach the state through the subscription while the build runs. A cancelled build
     * leaves the previous graph.
     */
    private void build(GraphBuildState buildState, HgRepository repository, TaskHandle handle, ProgressMonitor monitor,
            CancelToken token) throws NorteRexException {
        RootAnchorPair selection;
        RevisionMatcher matcher;
        boolean ready;
        int limit;
        synchronized (buildState) {
            selection = new RootAnchorPair(CollectionUtils.union(new Set[]{buildState.selection.getNodes(), buildState.selected}),
                    buildState.selection.getAnchors());
            matcher = buildState.matcher;
            ready = buildState.loading;
            limit = buildState.rowCount;
        }
        HistoryModel log;
        try {
            log = LogGraphBuilder.build(new RepoPath(root, path), buildState.getHandle(), selection, buildState.factory, matcher,
                    new CountLimit(limit), repository, ready, new GraphSubscription(this, handle, buildState), monitor, token);
        } catch (TaskCancelledException e) {
            return;
        }
        synchronized (buildState) {
            buildState.options = log;
        }
    }
}
