/*
 * Builds and runs the repository log window around one GraphTree. The constructor wires models,
 * views, the task runner and refresh helpers; createContent lays out the branch tree, graph,
 * details, changed files, changes and output tabs; later shell hooks attach the main window
 * controller, actions and toolbar. findResizableShell needs selectionModel and graphLayout from
 * createContent, and onCreate, initShell and updateAccelerators need windowController, so the
 * frame must call these hooks in that order. A selection in refTreePanel flows through
 * setSelection into the details and changed-files views, and selectedEntries keeps the last
 * selection so an unchanged commit does not reload its diff.
 */
package norterex;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class LogPanel extends ContentFrame implements RefreshListener, MercurialViewContext, HandleProvider {

    /**
     * Holds the commits of the last selection as collected by CommitCollector; selectEntry
     * compares a new single selection against it before setSelection replaces it.
     */
    private final Set selectedEntries = new HashSet();
    private final FocusTracker focusTracker = new FocusTracker();
    /**
     * Package-private so LogRefreshIndicator can reset it after a task finishes.
     */
    final ProgressPanel progressPanel = new ProgressPanel();
    private final UnixPath repoPath;
    private final LookupResult lookupResult;
    /**
     * Package-private so LogContentListener can ask it to update when the ref tree panel's content
     * changes.
     */
    final LogTreeModel logTreeModel;
    private final RefTreeModel refTreeModel;
    private final RepositoryViewContext repoViewContext;
    private final CommitTableView commitTableView;
    private final GraphTree context;
    final GraphTreeView graphTreeView;
    private final ResolveTask resolveTask;
    private final ControlShellTask controlShellTask;
    private final ChangedFilesController changedFilesController;
    private final CommitLinkHandler commitLinkHandler;
    private final AutoRefresher autoRefresher;
    private final CommandOutputManager commandOutputManager;
    private final DelegatingProvider delegatingProvider;
    private final TaskRunner3 taskRunner;
    private final SettingsChangeListener settingsListener;
    private final ToolbarSource toolbarSource;
    private final NotificationGroup notifications;
    final ToolMenuBuilder actionProvider;
    private final WaitCursorManager waitCursorManager;
    final RefTreePanel refTreePanel;
    final CommitSearchFilter searchFilter;

    /**
     * These stay null until their shell hook runs: graphLayout and selectionModel in
     * createContent, windowController in findResizableShell and toolbarFactory in createButtonBar.
     */
    private GraphLayoutPanel graphLayout;
    CommitSelectionModel selectionModel;
    MainWindowController windowController;
    ToolbarFactory toolbarFactory;
    FilterBar filterBar;

    public LogPanel(@NotNull UnixPath repoPath, @NotNull LookupResult lookupResult,
        @NotNull GraphTree context, @NotNull RepositoryViewContext repoViewContext,
        @NotNull SessionFactory commitRenderer, @NotNull RefGroupProvider rowFactory) {
        super(repoViewContext.getFrameContext().getFrameManager(), "log");
        // These checks mirror the @NotNull annotations and report the bad argument by its
        // zero-based position.
        if (repoPath == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        if (lookupResult == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        if (context == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        if (repoViewContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        if (commitRenderer == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        if (rowFactory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        this.repoPath = repoPath;
        this.lookupResult = lookupResult;
        this.context = context;
        this.repoViewContext = repoViewContext;
        controlShellTask = new ControlShellTask(this, getRepository());
        delegatingProvider = new DelegatingProvider(repoViewContext);
        commandOutputManager = new CommandOutputManager(repoViewContext.getSettings(), repoViewContext.getRepositoryStatus());
        notifications = repoViewContext.getNotificationManager().createGroup("hg-log");
        // The refresh indicator and the cursor handle from begin(3) go to LogBusyListener, which
        // switches them on and off as the task runner starts and stops tasks.
        LogRefreshIndicator tracker = new LogRefreshIndicator(this, progressPanel);
        waitCursorManager = new WaitCursorManager();
        waitCursorManager.addControl(getShell());
        WaitCursorHandle cursorHandle = waitCursorManager.begin(3);
        // The task runner gets its own ControlShellTask instance, separate from the
        // controlShellTask field.
        taskRunner = new TaskRunner3(progressPanel, tracker, new ControlShellTask(this, getRepository()));
        taskRunner.addListener(new LogBusyListener(this, tracker, cursorHandle));
        // The repository is built from the graph tree's root and the root path, so the
        // changed-files config, the log items and the root settings below all refer to that same
        // root.
        DirectoryRepository repository = DirectoryRepository.create(context.getRoot(), UnixPath.ROOT);
        RootConfig repositoryController = repoViewContext.getChangedFiles().getRootConfig(repository);
        ItemSource headCache = repositoryController.getLog();
        LogRootSettings syncController = repositoryController.getRootSettings();
        FilterState credentialsProvider = headCache.getItems();
        searchFilter = new CommitSearchFilter(credentialsProvider);
        // The first argument is true when the logged path is a sub-path rather than the repository
        // root.
        refTreePanel = new RefTreePanel(!context.getPath().isRoot(), repoViewContext.getDateFormatSource(), repoViewContext.getSettings());
        graphTreeView = new GraphTreeView(context, rowFactory, searchFilter, refTreePanel,
            repoViewContext.getEventBus(), commitRenderer, repoViewContext.getTaskContext(), controlShellTask);
        // Registered before logTreeModel is assigned on the next line; the listener's null check
        // covers a change that fires in between.
        refTreePanel.addListener(new LogContentListener(this));
        logTreeModel = new LogTreeModel(graphTreeView, context, rowFactory, syncController);
        // pathListener is connected to logTreeModel and then handed to RefTreeModel, which links
        // the two models through this observable.
        ObservableHandler pathListener = new ObservableHandler();
        ObservableFilter.connect(pathListener, logTreeModel);
        refTreeModel = RefTreeModel.create(repoViewContext.getTreeNode(controlShellTask),
            pathListener, true, false, false);
        changedFilesController = new ChangedFilesController(repository, repoViewContext.getRepositoryModel(), controlShellTask, repoViewContext.getTaskContext(),
            repoViewContext.getRepositoryStatus().getSettings("hg.log.files"), repoViewContext.getContentProvider(), getShell());
        commitLinkHandler = new CommitLinkHandler(repoViewContext.getGravatarCache(), repoViewContext.getTaskContext(), repoViewContext.getDateFormatSource().getOptions(), getRepository());
        commitTableView = new CommitTableView(repository, repoViewContext.createCompareEditorSettings(), repoViewContext.getItemFactory(),
            commitRenderer, repoViewContext.getFileTracker(), repoViewContext.getPaneHost());
        // Produces the repository folder name, or its tilde-mapped full path when another root has
        // the same name, followed by the logged path.
        setTitle(getTitle() + " - Log for " + context.getPath().toRelativeString());
        autoRefresher = AutoRefresher.create(repository, this, repoViewContext.getWorkingSetHolder(),
            repoViewContext.getActivityState(), repoViewContext.getTaskContext());
        // resolveTask is built on the task runner, the command output and the auto-refresher;
        // getSettings returns it as the command host for actions.
        resolveTask = new ResolveTask(taskRunner, repoViewContext.getRevisionResolver(), controlShellTask, this, commandOutputManager, autoRefresher);
        actionProvider = new HistoryRowFactory(this, repoViewContext.getToolRegistry(), repoViewContext);
        settingsListener = new SettingsChangeListener(this);
        toolbarSource = new ToolbarSource(this);
        ensureInitialized();
    }

    @Override
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        // The layout panel hosts six dockable components, added in the order below and sharing
        // focusTracker.
        graphLayout = new GraphLayoutPanel(composite, repoViewContext.getCommitList().getHgLogLayout());
        graphLayout.bindDockable(repoViewContext.getSuppressionStore(), getRepository());
        graphLayout.addComponent(refTreeModel.createTab("branches", focusTracker));
        graphLayout.addComponent(createGraph());
        graphLayout.addComponent(commitLinkHandler.getDetailsView(focusTracker, graphLayout));
        graphLayout.addComponent(changedFilesController.createHeader(focusTracker));
        graphLayout.addComponent(commitTableView.createPanel("changes", focusTracker));
        graphLayout.addComponent(commandOutputManager.createView("output", focusTracker));
        // Created only after all the views exist, because it takes the ref tree panel, the
        // changed-files table and refTreeModel.
        selectionModel = new CommitSelectionModel(repoPath, this, this,
            focusTracker, refTreePanel, changedFilesController.getTable(),
            context, refTreeModel);
        commitLinkHandler.setTable(refTreePanel);
        // Row selection changes feed setSelection with refreshFilesOnly false, so reselecting the
        // same single commit keeps its current diff.
        refTreePanel.addSelectionListener(new RowSelectionListener() {

            @Override
            public void rowSelectionChanged() {
                setSelection(refTreePanel.getSelection(), false);
            }
        });
        commitTableView.start(selectionModel, changedFilesController.getTable(),
            progressPanel.getListeners(), waitCursorManager);
        refTreeModel.reload();
        refTreePanel.refresh();
        NotificationPanelFactory status = new NotificationPanelFactory(repoViewContext.getNotificationManager(), notifications);
        LayoutBuilder layout = LayoutBuilder.create(composite);
        layout.withoutMargins();
        // On macOS spacing is added between the stacked rows; other platforms keep them flush.
        if (Platform2.isMac()) layout.withSpacing();
        // Three rows are stacked: the graph layout filling the space, a notification bar across
        // the width, then the progress panel along the bottom.
        layout.add(graphLayout.getControl(), layout.fillBoth(), 0);
        layout.add((Control) status.createControlFactory().createObject(composite),
            layout.fillHorizontal(), 0, false, false, true, true);
        layout.add(progressPanel.createControl(status, composite),
            layout.fillHorizontalBottom(), 0);
        if (composite == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return composite;
    }

    @Override
    protected void onCreate(@NotNull Shell shell) {
        if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        // Reads windowController, so findResizableShell must have run before this hook.
        repoViewContext.getCommitLogMenus().runWithTools(
            windowController.requireActions(), actionProvider, this);
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        // Kept in a field for initShell and updateAccelerators, which both need it.
        toolbarFactory = ToolbarFactory.forShell(shell);
        return toolbarFactory.getControl();
    }

    @Override
    @NotNull
    public CommandHost getSettings() {
        // Returns resolveTask, so commands that actions such as UpdateAction run through this
        // panel go through its task runner.
        CommandHost commandHost = resolveTask;
        if (commandHost == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return commandHost;
    }

    @Override
    @NotNull
    public EdtHolder getEdtHolder() {
        EdtHolder callback = controlShellTask;
        if (callback == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return callback;
    }

    @Override
    @NotNull
    public DialogParent getDialogParent() {
        DialogParent parent = controlShellTask.asShellSource();
        if (parent == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return parent;
    }

    @Override
    @NotNull
    public Display getDisplay() {
        Display display = getShell().getDisplay();
        if (display == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return display;
    }

    @NotNull
    public RepoState getRootItem() {
        // An absent repo fails inside Assertions.checkNotNull; the second check only guards the
        // @NotNull contract.
        RepoState state = Assertions.checkNotNull(context.getGraphSource().getRepo());
        if (state == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return state;
    }

    @Override
    protected void findResizableShell(Shell shell) {
        // Uses selectionModel and graphLayout from createContent; filterBar is passed as currently
        // held.
        windowController = new MainWindowController(
            selectionModel, this, refTreePanel,
            filterBar, repoViewContext,
            this, commitTableView,
            this, graphLayout,
            commandOutputManager, logTreeModel,
            toolbarSource, actionProvider,
            refTreeModel);
        // attach comes before setupActions, which reads the controller's action lookup and global
        // menu.
        windowController.attach();
        setupActions();
        windowController.registerProvider(commitTableView);
        windowController.contributeTo(commandOutputManager);

        // The ref tree panel falls back to the controller's toolbar, and the changed-files view is
        // linked to the controller.
        refTreePanel.setFallbackHandler(windowController.createToolbar());
        changedFilesController.showCommit(windowController);
    }

    @Override
    protected void initShell(@NotNull Shell shell) {
        if (shell == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        super.initShell(shell);
        // The default tab is chosen only after super.initShell has run.
        graphLayout.selectDefaultTab();
        toolbarFactory.setMenu(ToolbarMenu.createToolbarMenu(
            ActionIds.customize, windowController.requireActions(), shell));
        // Needs toolbarFactory from createButtonBar and windowController from findResizableShell.
        updateAccelerators();
        // Accelerator and toolbar setting changes go to settingsListener and the text component
        // setting to commitTableView; onDisposed removes both listeners.
        repoViewContext.getEventBus().addListener("settings.accelerators", settingsListener);
        repoViewContext.getEventBus().addListener("settings.log.toolbar.hg", settingsListener);
        repoViewContext.getEventBus().addListener("settings.preferences.textcomponents", commitTableView);
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        // The graph view is initialized before the log model starts, and the ref tree then selects
        // the repository root.
        graphTreeView.initialize();
        logTreeModel.start();
        refTreeModel.updateSelection(DirectoryRepository.create(context.getRoot(), UnixPath.ROOT), true);
    }

    @Override
    protected void onDisposed() {
        // Teardown disposes the log model first and cancels running tasks before the views they
        // feed are disposed; the task runner itself is disposed last, after super.onDisposed and
        // the notification group.
        logTreeModel.dispose();
        graphLayout.reload();
        taskRunner.cancel();
        repoViewContext.getEventBus().removeListener(settingsListener);
        repoViewContext.getEventBus().removeListener(commitTableView);
        graphTreeView.dispose();
        autoRefresher.dispose();
        changedFilesController.refresh();
        commitTableView.dispose();
        windowController.detach();
        super.onDisposed();
        notifications.dispose();
        taskRunner.dispose();
    }

    @Override
    public void onRefresh() {
        // The forced merge is scheduled through resolveTask instead of running inline as in
        // onChangeFailed; in both cases the ref tree refresh is then queued.
        resolveTask.schedule(new ForceMergeTask(graphTreeView));
        refreshAsync();
    }

    /**
     * After a failed change the update runs right away on the calling thread and may throw
     * NorteRexException.
     */
    @Override
    public void onChangeFailed() throws NorteRexException {
        new ForceMergeTask(graphTreeView).mergeForced();
        refreshAsync();
    }

    public LookupResult getIdentity() {
        return lookupResult;
    }

    /**
     * Returns the graph tree's path, not the repoPath given to the constructor, which only goes to
     * CommitSelectionModel.
     */
    public UnixPath getRepoPath() {
        return context.getPath();
    }

    private void setupActions() {
        // Checkout is bound as the double-click action and added as a node before the tree is laid
        // out again.
        ActionLookup actionSet = windowController.getActionLookup();
        refTreeModel.setActions(windowController.createGlobalMenu(), actionSet);
        refTreeModel.addDoubleClickAction(ActionIds.checkout, actionSet, new RepositoryViewProvider(this));
        refTreeModel.addNode(actionSet.get(ActionIds.checkout));
        refTreeModel.relayout();
    }

    private void refreshAsync() {
        // Defers the ref tree refresh to the UI thread through asyncExecUnless, which is also
        // handed refTreeModel.
        UiThread.asyncExecUnless(() -> refTreeModel.refresh(), refTreeModel);
    }

    private FocusGroupPanel createGraph() {
        // graphTreeView attaches the new graph tab to refTreePanel before the tab is returned for
        // the layout.
        HgLogTabPanel builder = new HgLogTabPanel(this, "graph", MenuStrings.graphViewTitle(),
            focusTracker);
        graphTreeView.attachView(refTreePanel, builder);
        return builder;
    }

    @NotNull
    private String getTitle() {
        // Uses the bare directory name unless another known root has the same name but is a
        // different directory; then the absolute path, mapped through PathPrefixMap.withTilde,
        // tells them apart. Example: roots /x/a/app and /x/b/app both have the name app, so each
        // title uses its mapped full path instead of app.
        PathPrefixMap maskUtil = PathPrefixMap.withTilde();
        Set paths = repoViewContext.getChangedFiles().getRoots();
        File gitDir = context.getRoot().getDirectory();
        String dirName = gitDir.getName();
        // The raw set from getRoots is cast to Set<File>, so any element that is not a File throws
        // ClassCastException.
        for (File file: (Set<File>) paths) {
            if (! file.equals(gitDir) && Objects.equals(dirName, file.getName())) {
                String str = Assertions.checkNotNull(maskUtil.toLocalPath(gitDir.getAbsolutePath()));
                if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
                return str;
            }
        }
        if (dirName == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return dirName;
    }

    /**
     * Only a single entry that has a log entry updates the details and the diff; an empty list,
     * several entries or an entry without a log entry clears both through refresh. The finally
     * block records the new selection's commits even if that work throws, so the next call
     * compares against it.
     */
    private void setSelection(List entries, boolean refreshFilesOnly) {
        try {
            if (entries.size() != 1 || ! selectEntry((GraphRevision) entries.get(0), refreshFilesOnly)) {
                refresh(refreshFilesOnly);
            }
        }
        finally {
            selectedEntries.clear();
            selectedEntries.addAll(CommitCollector.collectCommits(entries));
        }
    }

    private boolean selectEntry(GraphRevision entry, boolean refreshFilesOnly) {
        LogEntry logEntry = entry.getLogEntry();
        if (logEntry == null) return false;
        commitLinkHandler.setInput(entry, refreshFilesOnly);
        // The diff reloads when the commit differs from the previous selection or when
        // refreshFilesOnly forces it; reselecting the same commit with false only resets the
        // details input.
        if (! CommitCollector.collectCommits(Collections.singleton(entry)).equals(selectedEntries)
            || refreshFilesOnly) {
            // The request carries the revision number, the revision and both parents, together
            // with the log entry's file.
            changedFilesController.showDiff(new LogTreeRequest(
                    logEntry.getRevisionNumber(), logEntry.getRevision(), logEntry.getParent1(),
                    logEntry.getParent2()), logEntry.getFile());
        }
        return true;
    }

    private void refresh(boolean refreshFilesOnly) {
        // A null input clears the details view, and the changed-files list is emptied.
        commitLinkHandler.setInput(null, refreshFilesOnly);
        changedFilesController.clear();
    }

    private void updateAccelerators() {
        // Visibility is updated before the controller's required actions are added to the toolbar
        // through the toolbar model.
        toolbarSource.updateVisibility();
        windowController.getToolbarModel().addFiltered(
            toolbarFactory, windowController.requireActions());
    }

    @Override
    @NotNull
    public RepositoryRoot getRoot() {
        // The repo from the graph source serves as both the RepoState and the RepositoryRoot.
        RepoState repoState = getRootItem();
        if (repoState == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return repoState;
    }

    // Lets the helper classes of this panel rebuild the toolbar.
    static void refreshHgToolbar(LogPanel panel) {
        panel.updateAccelerators();
    }
}
