/*
 * Builds and runs the panel of a project window that lists Git repositories. It wires a repository
 * tree table to tabs for changes, branches, outgoing commits, output, files and commit messages,
 * and to refresh, push/clone and task-running services. The constructor creates the services that
 * need no widgets. createPanel then builds the SWT tabs and the tree, and showIn creates the
 * actions and toolbars and binds them to those panels; refresh2 registers listeners on objects
 * made in createPanel, so it too must follow panel creation. The tree table's expanded peers act
 * as the view's set of selected items, which drives selection, deactivation, the busy status and
 * closing. start undoes the registrations made by the constructor, createPanel2 and refresh2.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryView extends ProjectPanel implements ItemSource4, GitExecutableProvider2 {

    /**
     * Shared by the changes panel, state cache, commit panel and selection loader; the constructor
     * adds the state updater and the application's global listener to it.
     */
    private final ListenerList listeners = new ListenerList();

    final IndexedProject host;

    /**
     * Returns the application's component registry, failing fast with IllegalStateException if it
     * is null.
     */
    @NotNull
    final com.miratra.norterex.AppComponents getRepository() {
        com.miratra.norterex.AppComponents appComponents = application.getComponents();
        if (appComponents == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return appComponents;
        }
    }

    private final KeyStrokeSynchronizer windowHost;

    private final StateFilter repositoryModel;
    final SelectionStatus taskQueue;
    private final ConflictMergePanel changesPanel;
    final CommandOutputManager outputStore;

    /**
     * The same ProjectDisposable is passed twice to the TaskRunner3 in the constructor.
     */
    final BusyProgress controller;
    private final TaskRunner3 busyState;

    private final NotificationManager settingsRoot;
    private final NotificationGroup projectSettings;

    final com.miratra.norterex.Workspace application;
    private final StateCache stateStore;

    /**
     * Builds the listener that createPanel2 registers for "settings.preferences" events and start
     * removes again.
     */
    private static PathListener createStatusUpdater(ProjectRefreshManager refreshManager, com.miratra.norterex.Workspace application, StashViewModel changesSelector) {
        RepositoryOptions repositorySettings = application.getRepositoryOptions();
        return new TrackingModeChangeListener(repositorySettings, changesSelector, refreshManager);
    }

    private final RepositoryRefresher statusTracker;

    private final com.miratra.norterex.RepositoryScope refreshTrigger;
    private final PageSource journalStore;
    private final PrCommentsManager toolProvider;

    private final CommitMessageController repositoryRegistry;

    final SvnCloneManager pushController;
    final ViewFactory3 navigator;
    /**
     * Assigned only in showIn, so getHost returns null before then.
     */
    private ToolBarStructure focusTarget;

    @NotNull
    public DialogParent getContext() {
        // The host's dialog parent; the constructor calls this early, so a host without one makes
        // construction fail.
        DialogParent dialogParent = host.getRepository();
        if (dialogParent == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return dialogParent;
        }
    }

    @Override
    public boolean isIdle() {
        // Idle means the task runner reports no busy work; setBusy and getLayout use this to
        // decide whether to warn before closing.
        return !busyState.isBusy();
    }

    @NotNull
    @Override
    public Set getSelectedItems() {
        // The tree table's expanded peers are the view's selected items; setSelectedItemsWithFlag
        // calls retainAll on the returned set.
        Set hiddenFiles = changeModel.getExpandedPeers();
        if (hiddenFiles == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return hiddenFiles;
        }
    }

    @Override
    public void setSelectedItemsWithFlag(@NotNull Set set, boolean stashMissing) {
        if (set == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            Set cmdContext = this.getSelectedItems();
            // Recorded before retainAll so the branches panel is shown only on a change from no
            // selected items to some.
            boolean wasEmpty = cmdContext.isEmpty();
            // Keeps only the current items that are also in the new set; example: current {A, B}
            // and new {C} leave nothing, so the command output is cleared.
            cmdContext.retainAll(set);
            if (cmdContext.isEmpty()) {
                outputStore.clearOutput();
            }

            Set nodes = changeModel.findNodes(set);
            changeModel.updateNodes();
            if (wasEmpty) {
                branchesPanel.show();
            }

            if (stashMissing && nodes.size() > 0) {
                // Only when the caller asks for it and findNodes returned at least one node is the
                // removal dialog shown for those nodes.
                MissingRepositoryAction.showRemoveMissingDialog(nodes, this.getRepository().getRepositories(), this.host);
            }

        }
    }

    @Override
    public void select(@NotNull Set items) {
        if (items == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.getSelectedItems().equals(items)) {
            this.deactivate();
        } else {
            this.changeModel.setExpandedPeers(items);
        }
    }

    private SelectionSupplier collectVisibleSelection() {
        // Evaluated each time the supplier is called: a fresh filter is obtained and the commit of
        // every selected row whose key, status type and detail match it is collected; the HashSet
        // collapses rows sharing a commit.
        return () -> {
            FileStatusFilter filter = GitCommitAction.refresh();
            List list = changeModel.getSelectedItems();
            Set set = new HashSet(list.size());

            for (Object aList : list) {
                // Every selected item must be a ProjectFlagged, otherwise the cast throws
                // ClassCastException.
                ProjectFlagged flags = (ProjectFlagged) aList;
                if (filter.matches(flags.getKey(), flags.getFileStatusType(), flags.getDetail())) {
                    set.add(flags.getCommit());
                }
            }

            return set;
        };
    }

    private CommitResolver createRefResolver() {
        return new AuxiliaryRefResolver(this);
    }

    @Override
    public FrameManager getFrameManager() {
        return this.host.getFrameManager();
    }

    @Nullable
    @Override
    public EdtResult loadFile(File file) {
        // Searches open tree nodes for the first tracked scanner whose directory equals the file
        // and refreshes it immediately from its key to infinite depth; returns null whether or not
        // a match is found.
        for (RepoModel node : (List<RepoModel>) changeModel.getTree().getOpenObjects()) {
            for (RepoScanner2 scanner : (Collection<RepoScanner2>) node.getTrackedNodes()) {
                if (scanner.getDirectory().equals(file)) {
                    refreshManager.refreshImmediately(node, Collections.singleton(new ScanFilter(scanner.getKey(), DepthLevel.INFINITY)));
                    return null;
                }
            }
        }

        return null;
    }

    @Override
    public void handleFile(File file) {
        for (RepoModel node : (List<RepoModel>) changeModel.getTree().getOpenObjects()) {
            for (RepoScanner2 scanner : (Collection<RepoScanner2>) node.getTrackedNodes()) {
                if (scanner.getDirectory().equals(file)) {
                    // Same search as loadFile, but queues a normal refresh for the first match
                    // instead of an immediate one.
                    refreshManager.refresh(node, Collections.singleton(new ScanFilter(scanner.getKey(), DepthLevel.INFINITY)));
                    return;
                }
            }
        }

    }

    @Override
    public boolean select(@NotNull WindowFrame frame) {
        if (frame == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Identity comparison: only this view's own host frame counts as a match.
            return frame == host;
        }
    }

    @NotNull
    @Override
    public List getItems() {
        List nodes = changeModel.getTree().getOpenObjects();
        if (nodes == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return nodes;
        }
    }

    @NotNull
    @Override
    public GitExecutable getGitExecutable() {
        GitExecutable gitExecutable = application.findGitExecutable(false, getContext());
        if (gitExecutable == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return gitExecutable;
        }
    }

    @Override
    public RepositoryStateTracker getSelector() {
        // Null until createPanel2 has created the stash view model.
        return changeTableView;
    }

    @Override
    public void refresh() {
        this.host.refresh();
    }

    @Override
    public boolean isOpen() {
        // Open means the host window is not disposed, the same test ProjectDisposable uses.
        return !this.host.isDisposed();
    }

    final ClientEnvironmentFactory repository;
    private final LogEnvironment preferencesStore;
    private final ReviewDataProvider executionContext;
    private final PullRequestSyncItem toolbarAdapter;
    private final WaitCursorManager pollSettings;
    final ViewActionContext eventSink = new ViewHostAccessor(this);
    private final ContextChangeListener contextChangeListener;

    /**
     * Field order in this constructor matters: the task queue precedes the ProjectDisposable, the
     * shell task precedes the environment factory, the active tracker precedes the refresh
     * manager, the task runner precedes the changes panel, the state cache precedes its updater,
     * and the navigator precedes the journal panel and clone manager that receive it.
     */
    RepositoryView(com.miratra.norterex.Workspace application, IndexedProject host, KeyStrokeSynchronizer focusController) {
        super(true, host);
        this.application = application;
        this.host = host;
        this.windowHost = focusController;
        com.miratra.norterex.AppComponents appComponents = application.getComponents();
        AppContext3 notificationServices = appComponents.getApplicationSettings();
        this.repositoryModel = StateFilter.create(notificationServices.getEnableable());
        // Starts from the persisted git-view file filter; deactivate copies the model's filter
        // back to the same place.
        this.repositoryModel.getRepository().copyFrom(appComponents.getUiContext().getGitViewFileFilter());
        this.settingsRoot = this.application.getNotificationManager();
        this.projectSettings = this.settingsRoot.createGroup("git-project");
        this.taskQueue = new SelectionStatus(notificationServices.getDateFormatSettings().getDateTimeFormat(), host.getShell());
        this.controller = new ProjectDisposable(this, this.taskQueue);
        this.outputStore = new CommandOutputManager(application.getUiServices().getStore(), application.getStatusSink());
        this.repositoryRegistry = new CommitMessageController(appComponents.getRootSettingsSet(), host.getShell());
        DialogParent dialogParent = this.getContext();
        this.repositoryProvider = new ControlShellTask(host, dialogParent);
        this.repository = new ClientEnvironmentFactory(application, false, this.repositoryProvider.asShellSource());
        this.preferencesStore = new LogEnvironment(this.repository, application, application.getRefSettings(), application.getStatusSink(), application.getRepositoryCache(), application.getEventBus(), application.getNotificationManager(), application.getUiServices().getStore(), application.getDateFormatSource(), application.getTaskContext());
        this.executionContext = new ReviewDataProvider(application.getReviewStore());
        this.branchesPanel = RefTree.create(new CommitRow2(this.repository, application.getDateFormatSource(), application.getTaskContext(), this.repositoryProvider, application.getUiServices().getStore(), application.getEventBus(), this.settingsRoot), null,
                new BranchTreeBuilder(false, true, false, false, this.executionContext), false, this.executionContext, SetProvider.EMPTY, TreeItemColorProvider.dummy(), application.getRepositoryList());
        // Shared by the refresh manager, the clone manager and ProjectStateHandler.register in
        // refresh2.
        this.refreshListeners = new ActiveTracker(this.taskQueue, Arrays.asList(ProjectStateHandler.projectStateLabel, RefreshSource.ID, SvnCloneManager.label));
        this.refreshManager = new ProjectRefreshManager("Refresh-" + host.getIndex(), this.refreshListeners, this.repository, application.getTaskContext(), application.getRepositoryIndex(), application.getComponents().getApplicationSettings().getRepositoryOptions(), dialogParent);
        this.pollSettings = new WaitCursorManager();
        this.pollSettings.addControl(host.getShell());
        // The handle begun here is handed to the BusyStateListener attached to the task runner
        // below.
        WaitCursorHandle waitCursor = this.pollSettings.begin(3);
        this.busyState = new TaskRunner3(this.controller, this.controller, this.repositoryProvider);
        this.busyState.addListener(new BusyStateListener(this, waitCursor));
        // Balanced by onClosed in start.
        application.getTaskRunners().onOpened(this.busyState);
        // The callback refreshes the root of every selected change to infinite depth; it reads
        // changeTableView, which is only assigned in createPanel2, so it must not run before the
        // panel exists.
        this.refreshTrigger = new com.miratra.norterex.RepositoryScope(application, this.repository, () -> {
            for (RepoModel node : (Set<RepoModel>) changeTableView.getSelectedChanges()) {
                refreshManager.refresh(node, Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)));
            }
        });
        this.changesPanel = new ConflictMergePanel(notificationServices.getMergeSettings().getCompareSettings(), application.getPaneHost(), notificationServices.getCompareSettings(), this.listeners, application.getFileActions(), this.repository, this.busyState, this.repositoryProvider, application.getDateFormatSource(), dialogParent);
        // The state cache gets an AuxiliaryRefResolver bound to this view for looking up auxiliary
        // refs.
        this.stateStore = new StateCache(this, this.listeners, application.getTaskContext(), this.createRefResolver(), this.repository);
        this.listeners.add(new RepositoryStateUpdater(appComponents.getSettingsServices(), this.stateStore));
        this.listeners.add(application.getGlobalListener());
        this.statusTracker = new RepositoryRefresher(this.refreshManager, application.getTaskContext(), application.getFileMonitor(), application.getComponents().getApplicationSettings().getRepositoryOptions(), GitRepositoryHandle.GIT_DIR_NAME);
        this.navigator = new ViewFactory3(this, this.outputStore, this.repositoryProvider, this.refreshManager, this.busyState, application, this, this.statusTracker, notificationServices.getLifecycle(), null);
        this.outgoingPanel = new JournalPanel(this.stateStore, application.getDateFormatSource(), this.navigator, application.getComponents().getApplicationSettings().getRepositoryOptions(), this.refreshTrigger, application, application.getEventBus(), application.getUiServices().getStore(), this.pollSettings, dialogParent);
        this.contextChangeListener = new ContextChangeListener(this);
        // start removes this listener again from the same component registry's event bus.
        appComponents.getEventBus().addListener("settings.preferences.modifyHistory", this.contextChangeListener);
        this.pushController = new SvnCloneManager(this.repository, this.repository, this, this.refreshListeners, this.navigator, application.getSettingsManager(), this.settingsRoot, this.projectSettings, application.getTaskContext(), dialogParent);
        this.journalStore = CommitOptions.create(this.preferencesStore, notificationServices.getEnableable(), application.getEventBus(), application);
        // The four providers are handed to SelectedItemModel, which backs toolProvider and the
        // pull-request toolbar item.
        List list = new ArrayList<>();
        list.add(new RefresherFactory());
        list.add(new GitLabPluginFactory());
        list.add(new BitbucketRefreshFactory());
        list.add(new BitbucketPullRequestSupport());
        this.toolProvider = new SelectedItemModel(this, list, application, this.branchesPanel, this.repository, dialogParent);
        this.toolbarAdapter = new PullRequestSyncItem(this.toolProvider, host.getShell());
        BackgroundFetch.install(appComponents.getRepositories(), application.getRepositoryList(), this.navigator, appComponents.getApplicationSettings().getRepositoryOptions().getRepositoryFlags(), application.getSettingsManager());
    }

    @Override
    public void refresh2() {
        // Uses tabsPanel and changeModel, both set in createPanel2, so it must run after panel
        // creation; start removes the two event-bus listeners added here.
        this.tabsPanel.selectDefaultTab();
        ProjectStateHandler.register(this.stateStore, this.refreshListeners, this.changeModel.getTree());
        this.application.getEventBus().addListener("settings.preferences.textcomponents", this.changesPanel);
        this.application.getEventBus().addListener("settings.preferences.fileTableBackground", this.changeModel);
    }

    ActionRegistrar viewControls;
    private ProjectColumnsLayout tabsPanel;

    RepositoryTreeTable changeModel;

    ToolbarFactory controlWrapper;
    final RefTree branchesPanel;
    final JournalPanel outgoingPanel;
    private FilesTab logPanel;
    StashViewModel changeTableView;
    private ProjectRootManager commitPanel;
    private PathListener statusUpdater;

    /**
     * Returns true at the first node whose own upstream is a remote-tracking branch and whose
     * tracked state also meets the pushable test; example: 2 commits ahead and 0 behind returns
     * true, 2 ahead and 1 behind does not.
     */
    private static boolean hasUnpushedCommits(@NotNull Set nodes, @NotNull StateCache stateSource) {
        if (nodes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (stateSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            for (RepoScanner2 scanner : (Set<RepoScanner2>) nodes) {
                BranchName branch = scanner.getUpstream();
                if (branch != null && branch.isRemoteTracking(true)) {
                    BranchTrackingState state = stateSource.getState(scanner);
                    // pushable: upstream is tracked, there are outgoing commits and nothing to pull
                    if (state != null && state.getUpstreamBranch() != null && state.getUpstreamBranch().isRemoteTracking(true)
                            && (state.getCommits().size() > 0 && state.getBehindCount() == 0)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    private final ProjectRefreshManager refreshManager;
    private final ActiveTracker refreshListeners;
    final EdtHolder repositoryProvider;

    @Override
    @NotNull
    public Control createPanel(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        // All panel building happens in createPanel2; this only checks the argument and the
        // result.
        Control ctrl = this.createPanel2(parent);
        if (ctrl == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }

        return ctrl;
    }

    @NotNull
    public Composite createPanel2(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }

        Composite ctrl = new Composite(parent, 262144);
        FocusTracker fm = new FocusTracker();
        UiContext fontRegistry = getRepository().getUiContext();
        // The tab layout is built from the UI context's git project layout, and every tab below is
        // added to it with the shared FocusTracker.
        this.tabsPanel = new ProjectColumnsLayout(ctrl, fontRegistry.getGitProjectLayout());
        this.tabsPanel.bindDockable(this.application.getComponents().getSuppressionStore(), getContext());
        this.tabsPanel.addComponent(this.changesPanel.createPanel("changes", fm));
        this.tabsPanel.addComponent(this.branchesPanel.createTab("branches", fm));
        this.tabsPanel.addComponent(this.outgoingPanel.createJournal("outgoing", fm));
        this.tabsPanel.addComponent(this.outputStore.createView("output", fm));
        // Created before the tree table because RepositoryTreeTable takes it; deactivate disposes
        // it.
        this.commitPanel = new ProjectRootManager(this.listeners, this.statusTracker, this.refreshManager, this.refreshTrigger, this.pushController, this.navigator, this.repository, this.repository, application.getSettingsManager(), this.host, this.settingsRoot, this.projectSettings, application.getPool(), this, application.getHostingService(), application.getRepositoryIndex(), application.getLicenseInfo(), application.getLicenseManager(), application.getConnectionSettings(), application.createConnection(eventSink.getDialogParent()), application.getTaskContext(), getContext());
        FileActions fileActions = getRepository().getSettingsServices();
        // Resolves a branch label from the state cache's ref source for the item, or null when the
        // item has no ref source.
        BranchLabelRenderer branchRenderer = new BranchLabelRenderer(this.stateStore, fileActions, (item, ref) -> {
            RefSource state = stateStore.getRepository(item);
            return state != null ? BranchNameFinder.findBranchName(ref, state) : null;
        });
        this.changeModel = new RepositoryTreeTable(branchRenderer, this.repositoryModel, getRepository().getRepositories(), this.commitPanel, fileActions, true, getRepository().getApplicationSettings().getRefreshable());
        // The repositories tab reads changeModel when it creates its control, so changeModel must
        // be assigned first; it sets the filter, which the files tab's filter line must exist for.
        this.logPanel = new FilesTab(this.changeModel, this.repositoryModel, getRepository(), application.getDateFormatSource(), fm);
        this.tabsPanel.addComponent(this.logPanel);
        FocusGroupPanel directoriesTab = this.buildRepositoriesTab(fm);
        this.tabsPanel.addComponent(directoriesTab);
        // After the repositories tab is added the model is reset and given the view-holder filter
        // configuration.
        this.changeModel.resetModel();
        this.changeModel.setFilter(getRepository().getViewHolder().getFilterConfiguration());
        this.changesPanel.load(this.changeModel, this.repository, this.refreshTrigger, this.taskQueue.getListenerList(), this.pollSettings);
        ToolbarRefresher.install(this.changeModel.getTree(), fileActions, getRepository().getRepositories());
        SelectionLoader.run(this.branchesPanel, this.changeModel, this.listeners);
        this.tabsPanel.addComponent(this.repositoryRegistry.createTab(this.collectVisibleSelection(), this.journalStore, application.getEventBus(), fm, getContext()));
        // The stash view model exists only from here on; the refresh trigger callback,
        // getSelector, showIn and start all read it.
        this.changeTableView = new StashViewModel(this.changeModel, this.branchesPanel, this.outgoingPanel, fm);
        this.changeTableView.addContextListener(() -> {
            String focusable = fm.getFocusedId();
            // Counts depend on the focused tab: with "directories" focused the branch-set count is
            // passed and the file count is 0; with "files" focused and 3 stash entries the pair is
            // (0, 3).
            taskQueue.updateCounts("directories".equals(focusable) ? changeTableView.getBranchSet().getCount() : 0, "files".equals(focusable) ? changeTableView.getStashList().size() : 0);
            logPanel.refresh();
            repositoryRegistry.setRoot(changeTableView.getRepository());
        });
        this.changeTableView.setTracker(getRepository().getRepositories());
        this.changeModel.handleMenu(this.changeTableView);
        this.outgoingPanel.setData(this.changeTableView);
        this.changeTableView.attachListeners();
        // Registered here and removed in start.
        this.statusUpdater = createStatusUpdater(this.refreshManager, this.application, this.changeTableView);
        this.application.getEventBus().addListener("settings.preferences", this.statusUpdater);
        this.layoutPanel(this.tabsPanel, this.settingsRoot, this.projectSettings, this.taskQueue, ctrl);

        if (ctrl == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return ctrl;
    }

    @Override
    public void showIn(Shell shell, UiAction actionRoot, ToolMenuBuilder originalMenuBuilder) {
        // Must run after createPanel2, since it uses changeTableView, changeModel, logPanel and
        // the controlWrapper set when the repositories tab builds its extra control.
        MenuFactory factory = this.application.getMenus().getViewModel();
        FileCompareActions fileCompareActions = new FileCompareActions(refreshTrigger.getCompareLauncher(), getRepository().getApplicationSettings().getRepositoryOptions().getCompareOptions(), application.getPreferences().getDateFormatSettings(), this.getContext(), navigator, repository, repositoryProvider);
        // viewControls is created only here, so getHandlers, getActions and start throw
        // NullPointerException if called before showIn.
        this.viewControls = new ActionRegistrar(this.eventSink, this, this.changeTableView, factory.getActionContext(), this.application, this.host.getContext(), this.refreshManager, this.outputStore, this.changeModel, this.changesPanel, this.refreshTrigger, fileCompareActions, this.pushController, this.tabsPanel, this.windowHost, actionRoot, this.outgoingPanel, this.branchesPanel, this.journalStore, this.repositoryModel.getRepository(), this.repositoryRegistry.getHistory(), this.executionContext, this.busyState, originalMenuBuilder);
        ActionLookup handlers = this.getHandlers();
        this.controlWrapper.build(RecentMenuBuilder.create(handlers, this.host.getContext()));
        this.changesPanel.setFilter(factory.createToolbarBinding(handlers));
        this.outputStore.applyState(factory.getToolbar(), handlers);
        // The toolbar callback reads toolProvider and toolbarAdapter, both built in the
        // constructor.
        this.installToolbar();
        this.toolProvider.process(new ModelChangeListener(this));
        this.changeTableView.refresh();
        // Assigns the toolbar structure that getHost returns.
        this.focusTarget = this.getRepository().getViewHolder().getGitProjectToolBar();
        ToolRegistry toolContext = this.getRepository().getToolRegistry();
        this.changeModel.applyFilters(new MoveToMenu(this.viewControls.getToolRegistry(), toolContext, false, this, this.changeTableView, this.application.getRepositories(), this.getContext()), this.viewControls.createPanel(toolContext, this));
        ActionLookup repoActions = this.viewControls.getMenuRegistry();
        PullRequestActionProvider provider = new PullRequestActionProvider(this.executionContext, this.eventSink, this.application, this.journalStore);
        FileListCallback callback = new FileListCallback(this, true, true, this.changeTableView, toolContext, this.eventSink, this.application.getRepositoryIndexes(), provider);
        this.branchesPanel.setActions(callback, repoActions);
        RepoContextProvider actionHandler = new RepoContextProvider(this);
        this.branchesPanel.addDoubleClickAction(ActionIds.stashApply, ActionIds.checkout, repoActions, actionHandler);
        this.branchesPanel.addClickAction(ActionIds.stashDrop, ActionIds.branchDelete, repoActions, actionHandler);
        this.branchesPanel.addAll(factory.collectChangesActions(repoActions));
        ActionLookup changesActions = this.viewControls.getViewRegistry();
        this.outgoingPanel.addRow(factory.createSelectionHandler(changesActions));
        this.outgoingPanel.addRows(factory.collectCommitActions(changesActions));
        this.outgoingPanel.handleMenuAction(changesActions);

        // Each repository action from the tool registry is passed to setTreeRoot, then the
        // repository-open action to setTreeRootSilently.
        for (ActionId actionId : (Set<ActionId>) MenuFactory.getRepositoryActionIds()) {
            this.changeModel.setTreeRoot(this.viewControls.getToolRegistry().get(actionId));
        }

        this.changeModel.setTreeRootSilently(this.viewControls.getToolRegistry().get(ActionIds.repositoryOpen));
        RevertConflictAction conflictAction = new RevertConflictAction(this.changeTableView, refreshTrigger.getCompareViewFactory(), refreshTrigger.getRemoteCatalog(), fileCompareActions, this.eventSink);
        this.changeModel.setRoot(new RevertConflictRunner(this, conflictAction));
        this.logPanel.setTranslations(handlers);
    }

    private FocusGroupPanel buildRepositoriesTab(FocusTracker fm) {
        return new RepositoriesTab(this, "directories", "Repositories", fm);
    }

    @Override
    public void deactivate() {
        // The tab layout is reloaded even when nothing is selected; the remaining teardown runs
        // only if selected items exist.
        this.tabsPanel.reload();
        Set selectedNodes = this.getSelectedItems();
        if (selectedNodes.isEmpty()) {
            return;
        }

        this.changeModel.setExpandedPeers(selectedNodes);
        this.commitPanel.dispose();
        // Saves the model's file filter back to the UI context, the counterpart of the copy made
        // in the constructor.
        this.repositoryModel.getRepository().copyTo(this.getRepository().getUiContext().getGitViewFileFilter());
        this.branchesPanel.clearSelection();
        this.outputStore.clearOutput();
        this.toolProvider.updateAvailability();
    }

    @Override
    public void setBusy(boolean dirty) {
        // With no selected items the window closes at once without any prompt.
        if (this.getSelectedItems().isEmpty()) {
            this.closeWindow(dirty);
        } else {
            String exitLabel = MenuStrings.getExitOrCloseText(dirty);
            if (this.isIdle()) {
                // When idle, a pushable commit on any visible node triggers a confirmation that
                // can be suppressed under "close.unpushedCommits"; confirming closes the window.
                if (hasUnpushedCommits(this.changeModel.getVisiblePeers(), this.stateStore)) {
                    CheckboxDialog.showIfNotSuppressed(exitLabel, "Are you sure to close without having pushed commits?", "You have pushable commits. Maybe you want to push them before closing this window.", exitLabel + " Now", this.getRepository().getSuppressionStore(), "close.unpushedCommits", this.getContext(), () -> this.closeWindow(dirty));
                } else {
                    this.closeWindow(dirty);
                }

            } else {
                (new CheckboxDialog(exitLabel, "Do you really want to close now?", "Note that currently running Git processes might not be interrupted.", "Force " + exitLabel, true, null, this.getContext())).show(new CloseCallback(this, dirty));
            }
        }
    }

    @Override
    public CommandStatus getLayout() {
        // OK when there are no items or when the window is idle, otherwise RUNNING_COMMAND.
        return this.getSelectedItems().isEmpty() || this.isIdle() ? CommandStatus.OK : CommandStatus.RUNNING_COMMAND;
    }

    @Override
    public void start() {
        // Teardown removes the event-bus listeners added by the constructor, createPanel2 and
        // refresh2, and deactivates the view before detaching the tree table that deactivate still
        // reads; onClosed balances the onOpened call in the constructor.
        this.viewControls.reset();
        this.application.getEventBus().removeListener(this.changeModel);
        this.application.getEventBus().removeListener(this.changesPanel);
        this.application.getEventBus().removeListener(this.statusUpdater);
        this.getRepository().getEventBus().removeListener(this.contextChangeListener);
        this.toolProvider.dispose();
        this.changeTableView.clearTracker(this.getRepository().getRepositories());
        this.deactivate();
        this.changeModel.detach();
        this.busyState.flush();
        this.application.getTaskRunners().onClosed(this.busyState);
        this.preferencesStore.getNodeCacheHolder().clear();
        this.stateStore.reset();
        this.changesPanel.dispose();
        this.projectSettings.dispose();
        this.taskQueue.stopRefresher();
    }

    @Override
    public ActionLookup getHandlers() {
        return this.viewControls.getMainRegistry();
    }

    @Override
    public Collection getActions() {
        return this.viewControls.collectHandlers();
    }

    @Override
    public ToolBarStructure getHost() {
        return this.focusTarget;
    }

    @NotNull
    @Override
    public ContextAction createToolAction(@NotNull EditorSetting type) {
        if (type == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each call builds a new task for the setting, copies its keystroke and registers it
            // before returning it.
            RepositoryTask taskOperation = new RepositoryTask(type, this.eventSink, this.refreshTrigger.getRemoteCatalog(), this.changeTableView);
            taskOperation.setKeystroke(type.getKeystroke());
            taskOperation.register();
            return taskOperation;
        }
    }

    public ViewActionContext getEventSink() {
        return this.eventSink;
    }

    public EnvironmentFactory getEnvironmentFactory() {
        return this.repository;
    }

    public UiAction getFullScreenAction() {
        return this.host.getFullScreenAction();
    }

    public UiAction getMaximizeAction() {
        return this.host.getMaximizeAction();
    }

    public UiAction getMinimizeAction() {
        return this.host.getMinimizeAction();
    }

    public RepositoryContext2 createContext() {
        return new RepositoryViewContext2(this);
    }

    final void installToolbar() {
        // The builder callback refreshes the pull-request item each time and adds it only when the
        // tool provider is applicable or has a refresh pending; the branches panel's own items are
        // applied after it.
        this.branchesPanel.layoutWith((ToolbarContentBuilder) builder -> {
            this.toolbarAdapter.refresh();
            if (this.toolProvider.isApplicable() || this.toolProvider.isRefreshPending()) {
                builder.addValidatedItem(this.toolbarAdapter);
            }

            this.branchesPanel.apply(builder);
        });
    }

    final void closeWindow(boolean dirty) {
        // The current selected items move to the recently used list before the dirty flag is
        // passed to the host.
        this.getRepository().getRepositories().moveToRecentlyUsed(this.getSelectedItems());
        this.host.setActive(dirty);
    }
}
