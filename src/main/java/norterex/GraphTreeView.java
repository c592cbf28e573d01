/*
 * Shows the commit graph as a tree and decides how each load is done. An on-demand refresh with a
 * known handle only recomputes the selection on the UI thread. Other refreshes load the whole tree
 * with the current filter and then refresh on the UI thread. A change in the filter triggers the
 * same selection path. onSelection refreshes the view and, once the tree is ready, loads up to
 * 1000 rows for the selection; it submits a refresh task when that load reports true. The
 * base-class hooks cast their NodeSource to GraphTree and delegate to this view's methods.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree view of the commit graph.
 */
public final class GraphTreeView extends AbstractLogGraph {

    private final GraphTree tree;
    final RefGroupProvider nodeSource;
    private final CommitSearchFilter matcherFactory;
    private final RefTreePanel uiExecutor;
    private final SessionFactory store;

    public GraphTreeView(@NotNull GraphTree tree, @NotNull RefGroupProvider nodeSource,
            @NotNull CommitSearchFilter matcherFactory, @NotNull RefTreePanel uiExecutor,
            @NotNull EventBus eventBus, @NotNull SessionFactory store,
            @NotNull TaskContext context, @NotNull EdtHolder callback) {
        super(context, matcherFactory, uiExecutor, eventBus, callback);
        this.tree = tree;
        this.matcherFactory = matcherFactory;
        this.uiExecutor = uiExecutor;
        this.store = store;
        this.nodeSource = nodeSource;
        // A new filter text loads the graph anew with its matcher, as a load on demand does.
        matcherFactory.addListener(changed -> onSelection(nodeSource.computeFor(tree.getGraphSource())));
    }

    @Nullable
    public GraphTree getLoadedTree() {
        // Returns null until the tree is ready, so getSource returns null before the first load
        // completes.
        return tree.isReady() ? tree : null;
    }

    @Override
    public void loadCommits(Set refs, RefreshMode mode, ProgressMonitor progress, CancelToken token)
            throws NorteRexException {
        // This is true only for ON_DEMAND with a non-null handle. The non-short-circuit |
        // evaluates getHandle in every case. For example, ON_DEMAND with a null handle goes on to
        // the full load.
        if (!(mode != RefreshMode.ON_DEMAND | tree.getGraphSource().getHandle() == null)) {
            // On demand with a known handle: only the selection is updated.
            Runnable r = () -> onSelection(nodeSource.computeFor(tree.getGraphSource()));
            UiThread.syncExecUnless(r, uiExecutor);
            return;
        }

        RevisionFilter rm = new RevisionFilter(matcherFactory.getFilter());
        // The full load uses the caller's token, so it stops when the caller cancels.
        tree.load(new GraphNodeFactory(this), refs, store, rm, createRefreshCondition(), progress, token);
        // After a full load, the view refreshes on the UI thread with null and both flags false.
        UiThread.syncExecUnless(() -> refreshInternal(null, false, false), uiExecutor);
    }

    protected boolean shouldLoadMore(GraphTree tree, GraphPanel panel, int limit) {
        int rowCount = panel.getItemCount();
        // Grows only when the limit comes within 100 rows of capacity and the source is not
        // simplified. With capacity 500, a limit of 450 passes (450 > 400) and sets the limit to
        // rowCount + 1000; a limit of 400 does not.
        if (limit > tree.getCapacity() - 100 && !tree.getSource().isSimplified()) {
            tree.setLimit(rowCount + 1000);
            return true;
        }

        return false;
    }

    protected void loadTree(GraphTree tree, ProgressMonitor monitor, CancelToken token)
            throws NorteRexException {
        tree.load(store, createRefreshCondition(), monitor, token);
    }

    @Override
    protected boolean canRefresh(Revelation context) {
        // Always false, whatever the context.
        return false;
    }

    protected void applyLoadOptions(HistoryModel options) {
        options.load(Positions.create(), ConnectorSettings.fromProperties(), true);
    }

    @NotNull
    public GraphTree requireTree() {
        return tree;
    }

    public void onSelection(RootAnchorPair selection) {
        // Must run on the SWT thread; the view refreshes even when the tree is not yet ready.
        UiThread.checkSwtThread();
        refresh();
        if (!tree.isReady()) {
            return;
        }
        RevisionFilter rm = new RevisionFilter(matcherFactory.getFilter());
        // The refresh task runs with a no-op monitor and a token that is never cancelled.
        if (tree.loadSelection(selection, Collections.emptySet(), nodeSource.hasHead(), rm, 1000)) {
            Action task = createRefreshTask(null);
            submit(task, true, ProgressMonitor.NO_OP, CancelToken.NEVER);
        }
    }

    @Override
    protected void showResult(AbstractGraph options) {
        applyLoadOptions((HistoryModel) options);
    }

    @Override
    protected boolean acceptSelection(NodeSource selection, GraphPanel panel, int limit) {
        return shouldLoadMore((GraphTree) selection, panel, limit);
    }

    @Override
    protected void loadGraph(NodeSource selection, ProgressMonitor monitor, CancelToken token) throws NorteRexException {
        loadTree((GraphTree) selection, monitor, token);
    }

    @Override
    @Nullable
    public NodeSource getSource() {
        return getLoadedTree();
    }
}
