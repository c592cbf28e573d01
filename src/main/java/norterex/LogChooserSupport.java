/*
 * Owns the commit-log chooser: the filter, the log list, the graph model that loads commits, the
 * tree view, and the refresh pipeline that feeds them. A refresh runs refreshInternal, then a
 * RefreshTaskFactory run by ProgressDialog, then loadCache, then an EdtUpdateTask that pushes the
 * result into the views. loadCache reuses or rebuilds the shared graph, prepares refs, stores both
 * under the object lock and loads commits. createControl must run before addButtonTo, since it
 * creates the refresh button. dispose stops the loader and sets the disposed flag that the
 * loader's cancel token reads.
 */
package norterex;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogChooserSupport implements LogRefProvider {
    private final @NotNull ChooserContext context;
    private final boolean compact;
    private final @NotNull EdtHolder callback;
    private final @NotNull DialogParent dialogParent;
    private final @NotNull GraphFilter nodeStore;

    final @NotNull CommitGraphView treeController; // Package-private.
    final @NotNull GitLogGraph entryList; // Package-private.
    private final @NotNull GraphModel loader;
    private final @NotNull GitRepoSnapshot repository;
    /**
     * True only when the repository state is known and lists at least one work tree; it is passed
     * to the root selector.
     */
    private final boolean hasRefs;

    /**
     * Written by loadCache under the object lock and read by getLogRefs and getNodeCache under the
     * same lock.
     */
    private LogRefs currentCache;
    private GraphLogModel currentNodeCache;

    /**
     * Commit key requested when loading; it is added to the request set only when non-null.
     */
    private TextSource2 selectedKey;

    /**
     * Read by ChooserRefreshState as the cancel signal; set at the end of dispose.
     */
    boolean disposed;
    /**
     * Assigned in createControl and null before then.
     */
    private Button refreshButton;

    public LogChooserSupport(@NotNull GitRepoSnapshot repository,
                             @NotNull ChooserContext context,
                             @Nullable LogRootSettings settings,
                             boolean compact,
                             @NotNull EdtHolder callback,
                             @NotNull DialogParent taskRunner) {
        this.context = context;
        this.compact = compact;
        this.callback = callback;
        this.dialogParent = taskRunner;

        this.repository = repository;

        RemoteInfo remoteInfo = repository.getState();
        hasRefs = remoteInfo != null && remoteInfo.getWorkTrees().size() > 0;

        // Create the controller.
        nodeStore = new GraphFilter(context.refSettings().getFilterConfiguration());
        HighlightPushableStyler commitRowTransformer =
                new HighlightPushableStyler(new BranchColorizer(new GraphColors3()), true);
        HighlightPushableStyler graphNodeTransformer =
                new HighlightPushableStyler(new GraphLaneLayout(new GraphColors3()), true);
        // The list is built before the loader, which takes it as an argument, and the loader
        // before the tree view for the same reason.
        entryList = new GitLogGraph(false, context.getDateFormatSource(), LookupSource.EMPTY, () -> repository, this,
                                        graphNodeTransformer, commitRowTransformer, context.getSettings());
        loader = new GraphModel(this, null, nodeStore, entryList,
                                context.refSettings(), null,
                                context.getEventBus(), context.getClientFactory(), context.getExecutor(), callback);
        // Content changes in the list refresh the tree view through this listener.
        entryList.addListener(new LogChooserContentListener(this));
        treeController = new CommitGraphView(false, loader, RewriteHandler.DEFAULT, context.refSettings(), context, compact);
    }

    @Override
    public @Nullable LogRefs getLogRefs() {
        synchronized (this) {
            return currentCache;
        }
    }

    @Override
    public @Nullable GraphLogModel getNodeCache() {
        synchronized (this) {
            return currentNodeCache;
        }
    }

    /**
     * Returns the selected rows newest first, with both filters applied.
     */
    public List collectEntries() {
        List entries = loadEntries();
        removeHidden(entries);
        removeDisabled(entries);
        return entries;
    }

    public @Nullable ItemDetails findSingle() {
        List list = collectEntries();
        // Yields the row only when exactly one remains after filtering; zero or several give null.
        return list.size() == 1 ? (ItemDetails) list.get(0) : null;
    }

    public void addAction(UiAction action) {
        entryList.addAction(action);
    }

    public GitLogGraph getEntryList() {
        return entryList;
    }

    public @Nullable GraphLogModel getCurrentCache() {
        return loader.getCurrent();
    }

    public @NotNull GraphLogModel requireCache() {
        // Unlike getCurrentCache, this asserts that the loader already holds a graph.
        @NotNull GraphLogModel result = Assertions.checkNotNull(loader.getCurrent());
        return result;
    }

    public void reload() {
        entryList.refresh();
    }

    public void setSelectedKey(TextSource2 key) {
        selectedKey = key;
    }

    public void refreshAsync(@NotNull final Runnable completed) {
        refreshInternal(false, completed);
    }

    public void dispose() {
        synchronized (this) {
            // A call made after dispose has completed returns here without touching the loader
            // again.
            if (disposed) {
                return;
            }
        }

        // Details are refreshed only when a graph was loaded.
        if (loader.getCurrent() != null) {
            treeController.refreshDetails();
        }

        loader.dispose();
        synchronized (this) {
            // Set last, after the loader is disposed; from here the refresh's cancel token reports
            // cancelled.
            disposed = true;
        }
    }

    public Control createControl(Composite parent) {
        // Wrap up in a composite.
        Composite comp = WidgetFactory.createOutlinedComposite(parent);

        // Register the reveal action.
        RevealAction2 revealAction = new RevealAction2(loader, context.getExecutor(), dialogParent);
        BorderPanel panel = BorderPanel.create(comp);
        entryList.attach(panel.getFrame(), entry -> revealAction.accept(entry), new RootRefChecker());

        // The loader is initialised after the list is attached to its frame and before the filter
        // bar registers as its listener.
        loader.initialize();

        FilterBar filterBar = new FilterBar(nodeStore, nodeStore.getFilterModel(), entryList);
        nodeStore.attachFilterBar(filterBar);
        loader.addListener(filterBar);
        Control filterControl = filterBar.createControl(comp, entryList.getControl());

        RootSelectorFactory factory =
                new RootSelectorFactory(repository, hasRefs, treeController, context.create(callback), context.getWindowStateProvider(), dialogParent);

        refreshButton = ActionWidgets.createStyledButton(factory.createMenuItem(), comp);

        // The menu.
        GraphPanelModel details = entryList.getPanelModel();
        AbstractCopyAction copyMessageAction = new CopyCommitMessageAction(this, "Copy Message", details, comp.getDisplay());
        AbstractCopyAction copyIdAction = new CopyIdAction(this, "Copy ID", details, comp.getDisplay());
        UiAction refreshAction = new LogChooserRefreshAction(this, "Refresh");

        // All three menu actions read the selected row from the list's panel model.
        entryList.applySelection(new ChooserMenuBuilder(this, copyMessageAction, copyIdAction, refreshAction));

        // Layout.
        GridLayoutHelper layout = GridLayoutHelper.createGrid(comp);
        layout.addColumnGrow();
        layout.addColumnMargin();
        layout.addColumnScaled();
        layout.addRowFixed();
        layout.addColumnFixed();
        layout.addRowScaled();
        layout.placeWithFlags(filterControl, 0, 0, false, true, false, true);
        layout.placeWithFlags(refreshButton, 0, 2, false, true, false, true);
        layout.placeSpan(panel.layoutChild(), 2, 0, 1, 3);
        layout.sortTabOrder();

        return comp;
    }

    public void addButtonTo(MnemonicAssigner assigner) {
        assigner.addButton(refreshButton);
    }

    public void requireSingleSelection(String message) throws ValidationException2 {
        List entries = loadEntries();

        removeDisabled(entries);
        removeHidden(entries);

        // No qualifying row throws a message-less ValidationException2, more than one throws one
        // carrying message, and exactly one passes.
        if (entries.isEmpty()) {
            throw new ValidationException2();
        } else if (entries.size() > 1) {
            throw new ValidationException2(message);
        }
    }

    /**
     * forced reaches loadCache unchanged; refreshAsync passes false and the Refresh action passes
     * true. callback runs after the EdtUpdateTask has applied the result.
     */
    void refreshInternal(boolean forced, @NotNull Runnable callback) {
        ProgressDialog.showTaskWithHandler(new RefreshTaskFactory(this, forced, callback), context.getExecutor(),
                                           "Refresh", true, true, this.callback, dialogParent);
    }

    /**
     * Loads the cache.
     *
     * @param forced whether to perform a clean loadCache
     * @return an update task to be run in the EDT, never {@code null}
     */
    @NotNull EdtResult loadCache(boolean forced) throws NorteRexException {
        EnvironmentFactory factory = context.getClientFactory();
        GraphLogModel cache;
        LogRefs refs;
        Set<TextSource2> requestedKeys = new HashSet<>();
        RefreshMode rebuildRefs;

        // The environment is closed on leaving this block, so every step that needs it, including
        // the staleness check, happens inside.
        try (ClientEnvironment environment = factory.createClientEnvironment(repository)) {
            RefSettings filter = context.refSettings();
            LogOptions filter2 = new LogOptions(false, false, filter.isGroupCommitsByBranch(), null);
            // The holder returns its shared graph when it can be reused; otherwise the factory
            // builds one for the whole repository from the root path.
            cache = context.getNodeCacheHolder().getOrCreateCache(repository,
                                                                  () -> GraphLogModel.create(repository, false, EntryKind.DIRECTORY, RewriteHandler.DEFAULT,
                                                                                             UnixPath.ROOT, null, true, environment, filter2, HistoryUpdater.DUMMY,
                                                                                             CancelToken.NEVER));

            // Refresh refs.
            refs = new LogRefs(context.refSettings(), true, RewriteHandler.DEFAULT);
            refs.prepare(cache.getCurrent(), context.create(repository), null);

            // Refresh cache.
            rebuildRefs = forced ? RefreshMode.CLEAN : isCacheStale(cache, environment) ? RefreshMode.FORCE : RefreshMode.ON_DEMAND;

            // A forced refresh is CLEAN; otherwise isCacheStale decides between FORCE and
            // ON_DEMAND. For example, opening the panel on an unchanged repository gives
            // ON_DEMAND.
            if (selectedKey != null) {
                requestedKeys.add(selectedKey);
            }
        }

        // Update our cache.
        synchronized (this) {
            // Published under the lock that getLogRefs and getNodeCache take, before commits are
            // loaded.
            currentNodeCache = cache;
            currentCache = refs;
        }

        // Commits load after the environment is closed, with the requested keys and a token that
        // cancels once this chooser is disposed.
        loader.loadCommits(requestedKeys, rebuildRefs, ProgressMonitor.NO_OP, new ChooserRefreshState(this));
        // Views are not touched here; the returned task applies the graph and refs.
        return new EdtUpdateTask(this, cache, refs);
    }

    private List loadEntries() {
        // Rows are sorted by committer time with the comparison negated, so the newest comes
        // first: times 100 and 200 come out as 200, 100.
        List result = entryList.getSelection();

        // Sort in descending order.
        result = CollectionUtils.sortedCopy(result, (Comparator<LogCommitRow>) (o1, o2) -> -Comparisons.compareLongs(o1.getCommitterDate().getTime(), o2.getCommitterDate().getTime()));
        return result;
    }

    private static void removeHidden(List list) {
        list.removeIf((Predicate<LogCommitRow>) LogCommitRow::isHidden);
    }

    private static void removeDisabled(List list) {
        list.removeIf((Predicate<LogCommitRow>) LogCommitRow::isHidden);
    }

    private static boolean isCacheStale(@NotNull GraphLogModel cache, @NotNull ClientEnvironment env) {
        // Is the clean cache still valid?
        BranchNode current = cache.getCurrent();
        // A graph with no upstream commit recorded counts as stale.
        if (current.getUpstreamCommit() == null) {
            return true;
        }

        GitRepositoryHandle resource = env.getGitRepo();
        // The stored head must equal the repository's resolved head.
        if (!Objects.equals(current.getHead(), resource.resolveHead())) {
            return true;
        }

        // Branch tips are re-read from the repository and compared as a whole map against those
        // stored in the graph.
        RefSource filter = RefSource.open(new GitRepository2(resource.getRepository()), true);
        BranchSnapshot branches = BranchSnapshot
                .create(filter, RemoteInfo.fromHandle(resource, env.getCredentialsProvider()), false, false);

        Map testHashes = branches.getCommitsByBranch();
        if (!current.getBranchCommits().equals(testHashes)) {
            return true;
        }

        if (!Objects.equals(current.getUpstreamName(), resource.getUpstreamName(true))) {
            return true;
        }

        StashLookup stashes = current.getStashLookup();
        StashLookup testStashes = GraphLogModel.stashLookupFor(UnixPath.ROOT, resource);
        // The stash hash sets must match first, so every hash iterated below is also in the fresh
        // lookup's set.
        if (!stashes.getStashHashes().equals(testStashes.getStashHashes())) {
            return true;
        }
        for (TextSource2 hash : (Set<TextSource2>) stashes.getStashHashes()) {
            if (!Assertions.checkNotNull(stashes.getStashEntry(hash))
                    .equals(Assertions.checkNotNull(testStashes.getStashEntry(hash)))) {
                return true;
            }
        }

        // Reached only when the head, branches, upstream name and every stash entry all match.
        return false;
    }
}
