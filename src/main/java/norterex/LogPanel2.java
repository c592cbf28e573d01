/*
 * Builds and drives a panel that lists log refs for one repository root. The constructor wires a
 * graph tree from the log cache, a search filter, a ref tree panel, a graph view and a tree model
 * that share these objects. createControl then lays out the filter bar, the refresh button and the
 * table, and it must run before setActive or configureButtons, which use widgets it creates. A
 * refresh runs in a progress task; prepareFileView reloads the graph under a command session and
 * chooses a clean or an on-demand commit load. Selection queries sort the table selection by
 * reverse date and drop filtered entries.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogPanel2 {

    final LogTreeModel controller;

    private final LogContext factory;

    private final DialogParent dialogParent;

    private final TaskContext scheduler;

    private final LogSource repository;

    private final GraphTreeView model;

    private final GraphTree fileModel;

    private final EdtHolder context;

    private final UiAction presenter;

    final RefTreePanel tableModel;

    private final CommitSearchFilter tree;

    private FilterBar tableView;

    private Button refreshButton;

    public LogPanel2(@NotNull LogSource source, @NotNull LogContext context, @Nullable LogRootSettings settings, EdtHolder callback, @NotNull DialogParent parent) {
        repository = source;
        this.factory = context;
        this.context = callback;
        dialogParent = parent;
        scheduler = context.getTaskContext();
        // The repository root directory is the key for both the item source and the fallback
        // settings.
        DirectoryRepository directoryrepository = new DirectoryRepository(source.getSource().getRoot().getDirectory());
        ItemSource itemsource = context.getRepository(directoryrepository);
        // Settings passed by the caller take precedence; only a null argument falls back to the
        // context's settings for this directory.
        LogRootSettings settings1 = settings != null ? settings : context.getRevision(directoryrepository);
        fileModel = context.getLogCache().obtain(source.getSource(), false);
        tree = new CommitSearchFilter(itemsource.getItems());
        RefGroupProvider provider = new RefGroupProvider();
        tableModel = new RefTreePanel(false, context.getDateFormatSource(), context.getTreeModel());
        // The view gets the same fileModel, filter and tableModel instances that the controller
        // and the other members use.
        model = new GraphTreeView(fileModel, provider, tree, tableModel, context.getEventBus(), context.getSessionFactory(), scheduler, callback);
        controller = new LogTreeModel(model, fileModel, provider, settings1);
        // The root selector menu item becomes the presenter, and createControl turns it into the
        // refresh-row button.
        presenter = (new LogRootSelectorFactory(directoryrepository, context.createRenderer(callback), controller, context.getStatus(), parent)).createMenuItem();
    }

    /**
     * Returns the selected refs newest first, after removeHiddenItems and removeIgnoredItems have
     * dropped their entries.
     */
    List collectEntries() {
        List refs = getEntries();
        removeHiddenItems(refs);
        removeIgnoredItems(refs);
        return refs;
    }

    @Nullable
    public NamedRef getSingleEntry() {
        // Yields the only remaining entry, or null when zero or several entries remain after
        // filtering.
        List refs = collectEntries();
        if (refs.size() == 1) {
            NamedRef ref = (NamedRef)refs.get(0);
            return ref;
        } else {
            return null;
        }
    }

    public void addListener(UiAction listener) {
        tableModel.addAction(listener);
    }

    public RefTreePanel getTableModel() {
        return tableModel;
    }

    public void clearTable() {
        tableModel.clearTable();
    }

    public void refresh(@NotNull Runnable callback) {
        refreshAsync(false, callback);
    }

    public void close() {
        // The controller's selection is updated while the view still exists; model.dispose runs
        // last.
        controller.updateSelection();
        model.dispose();
    }

    public Composite createControl(Composite parent) {
        Composite container = WidgetFactory.createOutlinedComposite(parent);
        // The reveal listener does nothing.
        RevealListener lookup = target -> {
        };
        BorderPanel borderpanel = BorderPanel.create(container);
        // A row matches a filter when the HistoryModel contains the row's ref.
        tableModel.attach(borderpanel.getFrame(), lookup, (row, filter) -> {
            return ((HistoryModel) filter).containsRef(((RefListItem) row).getRef());
        });
        // The view is initialized only after the table has been attached to the border panel
        // frame.
        model.initialize();
        tableView = new FilterBar(tree, tree.getFilterModel(), tableModel);
        // The filter bar is registered back on the search filter, so each of them refers to the
        // other.
        tree.attachFilterBar(tableView);
        Control control = tableView.createControl(container, tableModel.getControl());

        refreshButton = ActionWidgets.createStyledButton(presenter, container);
        GraphPanelModel panelmodel = tableModel.getPanelModel();
        CopyMessageAction copymessageaction = new CopyMessageAction(this, "Copy Message", panelmodel, container.getDisplay());
        GraphLabelPresenter graphlabelpresenter = new GraphLabelPresenter(this, "Copy ID", panelmodel, container.getDisplay());
        RefreshAction refreshaction = new RefreshAction(this, "Refresh");
        // The two label presenters and the refresh action are bundled into the table's fallback
        // handler.
        tableModel.setFallbackHandler(new CompositeLogLayout(this, copymessageaction, graphlabelpresenter, refreshaction));
        // The filter bar and the refresh button are placed at indices 0,0 and 0,2 and the table
        // spans three cells, so the column and row additions below must stay in this order.
        GridLayoutHelper gridlayouthelper = GridLayoutHelper.createGrid(container);
        gridlayouthelper.addColumnGrow();
        gridlayouthelper.addColumnMargin();
        gridlayouthelper.addColumnScaled();
        gridlayouthelper.addRowFixed();
        gridlayouthelper.addColumnFixed();
        gridlayouthelper.addRowScaled();
        gridlayouthelper.placeWithFlags(control, 0, 0, false, true, false, true);
        gridlayouthelper.placeWithFlags(refreshButton, 0, 2, false, true, false, true);
        gridlayouthelper.placeSpan(borderpanel.layoutChild(), 2, 0, 1, 3);
        // Tab order is sorted only after every child has been placed.
        gridlayouthelper.sortTabOrder();
        return container;
    }

    /**
     * Filters the entries in the same way as collectEntries but returns nothing: an empty result
     * throws without a message, and two or more entries throw with the given message, so the call
     * passes only when exactly one entry remains.
     */
    public void requireSingleSelection(String message) throws ValidationException2 {
        List refs = getEntries();
        removeIgnoredItems(refs);
        removeHiddenItems(refs);
        if (refs.isEmpty()) {
            throw new ValidationException2();
        } else if (refs.size() > 1) {
            throw new ValidationException2(message);
        }
    }

    /**
     * tableView is set only by createControl, so createControl must have run before this method.
     */
    public void setActive(boolean enabled) {
        tableView.setExpanded(enabled);
        presenter.setEnabledByUser(enabled);
        tableModel.setEnabled(enabled);
    }

    public void configureButtons(MnemonicAssigner assigner) {
        assigner.addButton(refreshButton);
    }

    public GraphTree getFileModel() {
        return fileModel;
    }

    /**
     * Wraps this panel, the wait flag and the callback in a RunAfterEdtTask and hands it to the
     * progress dialog on the panel's scheduler.
     */
    final void refreshAsync(boolean wait, @NotNull Runnable callback) {
        ProgressDialog.showTaskWithHandler(new RunAfterEdtTask(this, wait, callback), scheduler, "Refresh", true, true, context, dialogParent);
    }

    @NotNull
    final EdtResult prepareFileView(boolean alltracked) throws NorteRexException {
        // Each call opens its own command session on the source root, and the finally block
        // releases it even when loading or snapshotting throws.
        CommandSession session = factory.getSessionFactory().create(repository.getSource().getRoot());

        int mode;
        try {
            // The tree is loaded without progress reporting, and its graph source is pushed into
            // the controller before the snapshot is compared.
            GraphTree store = model.requireTree();
            store.load(session, ProgressMonitor.NO_OP);
            controller.applyTree(store.getGraphSource());
            StatusSnapshot config = StatusSnapshot.create(session.getSession());
            // A clean refresh is needed when forced or when the repository state differs from the loaded tree.
            mode = !alltracked && Objects.equals(config, store.getGraphSource().getCurrent()) ? 0 : 1;
        } finally {
            session.release();
        }

        // Mode 1 selects RefreshMode.CLEAN and mode 0 selects ON_DEMAND. For example, alltracked
        // false with equal snapshots gives 0 and an on-demand load, while alltracked true always
        // gives a clean load. This load runs after the session has been released.
        model.loadCommits(Collections.emptySet(), mode != 0 ? RefreshMode.CLEAN : RefreshMode.ON_DEMAND, ProgressMonitor.NO_OP, CancelToken.NEVER);
        // The result is a VisibleRowsFilter bound to this panel.
        EdtResult operationrepository = new VisibleRowsFilter(this);
        return operationrepository;
    }

    /**
     * Returns the table selection sorted with ReverseDateComparator; callers then remove elements
     * from the returned list.
     */
    private List getEntries() {
        return CollectionUtils.sortedCopy(tableModel.getSelection(), new ReverseDateComparator(this));
    }

    /**
     * Drops every entry whose hasName returns true; each entry visited must be a GraphRevision, or
     * the cast throws ClassCastException.
     */
    private static void removeHiddenItems(List refs) {
        refs.removeIf((Predicate<GraphRevision>) GraphRevision::hasName);
    }

    /**
     * Drops every entry whose isExtended returns true; each entry visited must be a LogRow.
     */
    private static void removeIgnoredItems(List refs) {
        refs.removeIf((Predicate<LogRow>) LogRow::isExtended);
    }
}
