package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.miratra.norterex.RepositoryScope;
import com.miratra.norterex.Workspace;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogView4 extends MissingRepositoryAction implements ActionContext2, SelectionListener4, SelectionHandler, SelectionView {

    public static final com.miratra.q.core.prop.BooleanProperty refreshOpenModels = new RefreshOpenModelsProperty();
    static final Logger2 log5 = LoggerFactory.getLogger("norterex.log");
    static final Logger2 commandLog = LoggerFactory.getLogger("norterex.log.command");
    private static final boolean hostingProviderIntegrationEnabled = SystemProps.getBooleanProperty("log.hostingProviderIntegrationEnabled", true);
    private final FocusTracker listState = new FocusTracker();
    final SelectionStatus fileStatusModel;
    final TaskRunner3 busyState;
    final ProgressDisplay repositoryScope;
    final CommitSelectionModel commitSelection;
    final RepositoryTree repositoryTree;
    final CommitTable commitTable;
    final LogNodeSelector nodeSelector;
    final ChangesPanel changesPanel;
    final Workspace context;
    private final WtIndexSettings treeSelection;
    final ClientFactory clientFactory;
    private final NodeSource nodeSource;
    final LogModel logModel;
    private final FilterModel filterModel;
    private final CommentsPanel commentsPanel;
    final OutputPanel outputPanel;
    private final ToolbarModel toolbarModel;
    private final SettingsListener settingsListener;
    private final OverviewModel overviewModel;
    private final NotificationManager iconProvider;
    private final NotificationGroup gitLogCommand;
    final ExecutableProvider executableProvider;
    private final HostingSelectionModel selectionModel;
    private final HostingSelectionAction selectionAction;
    private final CommitMenuPopulator contextMenu;
    private final CommitListModel commitListModel;
    private final RepositoryHandler repositoryHandler;
    final LogRefreshTask refreshTask;
    private final WaitCursorManager columnConfig;
    private final RepositoryScope clientEnvironment;
    private final GraphBuilder graphBuilder;
    final FetchService fetchService;
    private final RepositoryProvider repositoryProvider;
    private final ResultQueryFactories diffCache;
    private final StatusIcons statusIcons;
    private final ColorScheme colorScheme;
    final ViewOptions viewOptions;
    final RepositoryList repositoryList;
    final TreeModel treeModel;
    final ToolbarController toolbarController;
    private final DropHandler dropHandler;
    private Toolbar toolbar;
    ContentPanel contentPanel;
    LayoutModel layoutModel;
    ButtonBar shellHolder;
    OpenRequest openRequest;
    private boolean refreshing;
    ButtonBar tabState;
    private final RevisionCache revisionCache;

    public LogView4(@NotNull Workspace workspace) {
        super(workspace.getFrameOwner().getFrameManager(), "log", ViewTarget.log);
        repositoryProvider = workspace.getRefSettings();

        final WtIndexSettings treeSelection = new WtIndexSettings(workspace.getUiServices().getStore(), true);
        repositoryList = new RepositoryList(this, workspace.getUiContext(), workspace.getRepositoryListSettings(), workspace.getState());
        final CommitResultQueryFactory commitResultQueryFactory = new CommitResultQueryFactory(workspace.getCommitQueryService());

        final BitbucketResultQueryFactory bitbucketResultQueryFactory = new BitbucketResultQueryFactory(workspace.getHostingService());
        final BitbucketServerResultQueryFactory bitbucketServerResultQueryFactory = new BitbucketServerResultQueryFactory(workspace.getHostingService());
        final GitHubResultQueryFactory githubResultQueryFactory = new GitHubResultQueryFactory(workspace.getHostingService());
        final GitLabResultQueryFactory gitLabResultQueryFactory = new GitLabResultQueryFactory(workspace.getHostingService());
        // The hosting factories are used only when integration is enabled; otherwise only the
        // plain commit factory is used. The selection model below always receives all five
        // factories.
        diffCache = hostingProviderIntegrationEnabled
            ? new ResultQueryFactories(bitbucketResultQueryFactory, bitbucketServerResultQueryFactory, githubResultQueryFactory, gitLabResultQueryFactory, commitResultQueryFactory)
            : new ResultQueryFactories(commitResultQueryFactory);
        this.treeSelection = treeSelection;
        this.context = workspace;
        outputPanel = new OutputPanel(workspace.getUiServices().getStore(), workspace.getStatusSink());
        toolbarModel = new ToolbarModel(workspace.getApplicationSettings().getToolbarSettings(), getShell());
        iconProvider = workspace.getNotificationManager();
        gitLogCommand = iconProvider.createGroup("git-log");
        fileStatusModel = new SelectionStatus(workspace.getPreferences().getDateFormatSettings().getDateTimeFormat(), getShell());
        repositoryScope = new LogProgressDisplay(this, fileStatusModel);
        columnConfig = new WaitCursorManager();
        columnConfig.addControl(getShell());

        WaitCursorHandle waitCursor = columnConfig.begin(3);
        final DialogParent dialogParent = getDialogParent();
        busyState = new TaskRunner3(
                repositoryScope,
                repositoryScope,
                new NodeSource(this, dialogParent)
        );
        busyState.addListener(new BusyCursorListener(this, waitCursor));
        workspace.getTaskRunners().onOpened(busyState);

        nodeSource = new NodeSource(this, dialogParent);
        clientFactory = new ClientFactory(busyState, workspace, nodeSource, outputPanel, new LogClientListener(this));
        final EventBus logEvents = workspace.getEventBus();

        final ClientBusyState clientBusyState = new ClientBusyState(
                clientFactory,
                workspace,
                repositoryProvider,
                workspace.getStatusSink(),
                workspace.getRepositoryCache(),
                logEvents,
                workspace.getUiServices().getImageRegistry(),
                getTaskContext(),
                workspace.getDateFormatSource(),
                workspace.getUiContext());
        graphBuilder = GraphBuilders.create(clientBusyState, workspace.getCommitSettings(), logEvents, workspace.getGraphStyle());
        repositoryHandler = new LogRepositoryHandler(this, workspace);

        clientEnvironment = new RepositoryScope(
                workspace,
                clientFactory,
                () -> notifySelection(true, Collections.singleton(SelectionTargets.DEFAULT), true, null));

        fetchService = new FetchService(
                workspace,
                false,
                dialogParent);
        final FilesStatusFilter filesStatusFilter = new FilesStatusFilter(
                fileStatusModel,
                Collections.singletonList(ExecutableProvider.STATUS_FILTER));
        executableProvider = new ExecutableProvider(
                clientFactory,
                fetchService,
                () -> workspace.createGlobals(false, dialogParent).getGitExecutable(),
                filesStatusFilter,
                clientFactory,
                workspace.getRevisionService(),
                iconProvider,
                gitLogCommand,
                workspace.getUiContext(),
                dialogParent);
        revisionCache = new RevisionCache(
                clientFactory,
                fetchService,
                fetchService,
                workspace.getRevisionService(),
                iconProvider,
                gitLogCommand,
                () -> workspace.getHostingContext(
                        false,
                        getDialogParent()),
                clientEnvironment,
                workspace.getHostingService(),
                workspace.getRepositoryIndex(),
                workspace.getLicenseInfo(),
                workspace.getLicenseManager(),
                workspace.getConnectionSettings(),
                workspace.createConnection(dialogParent),
                workspace.getUiContext(),
                dialogParent);
        treeModel = new TreeModel(
                treeSelection,
                repositoryList,
                workspace.getRevisionService(),
                this,
                executableProvider,
                revisionCache);

        BitbucketCommitMenuPopulator bitbucketMenuPopulator =
                new BitbucketCommitMenuPopulator(
                        bitbucketResultQueryFactory,
                        treeModel,
                        workspace.getHostingService(),
                        this,
                        graphBuilder,
                        repositoryHandler);
        BitbucketServerCommitMenuPopulator bitbucketServerMenuPopulator =
                new BitbucketServerCommitMenuPopulator(
                        bitbucketServerResultQueryFactory,
                        treeModel,
                        workspace.getHostingService(),
                        this,
                        graphBuilder,
                        repositoryHandler);
        GitHubCommitMenuPopulator githubMenuPopulator =
                new GitHubCommitMenuPopulator(
                        githubResultQueryFactory,
                        treeModel,
                        workspace.getHostingService(),
                        this,
                        graphBuilder,
                        repositoryHandler);
        GitLabCommitMenuPopulator gitlabMenuPopulator =
                new GitLabCommitMenuPopulator(
                        gitLabResultQueryFactory,
                        treeModel,
                        workspace.getHostingService(),
                        this,
                        graphBuilder,
                        repositoryHandler);
        contextMenu = new CommitMenuPopulator(
                commitResultQueryFactory,
                treeModel,
                this,
                workspace.getCommitQueryService(),
                graphBuilder);


        commitListModel = new CommitListModel(
                Arrays.asList(
                        contextMenu,
                        bitbucketMenuPopulator,
                        bitbucketServerMenuPopulator,
                        githubMenuPopulator,
                        gitlabMenuPopulator));
        logModel = new LogModel(
                treeModel,
                false,
                workspace,
                commitListModel,
                this,
                clientFactory,
                nodeSource,
                treeModel,
                columnConfig,
                treeSelection,
                LogDefaults.INSTANCE,
                busyState,
                dialogParent);
        filterModel = new FilterModel(
                treeModel,
                treeModel,
                workspace.getDiffViewers(),
                nodeSource,
                workspace.getUiContext(),
                workspace.getStatusSink().get("git.log.files"),
                workspace.getUiServices().getStore(),
                commitListModel,
                workspace.getCommitSettings(),
                workspace.getHostingService(),
                getShell(),
                treeSelection,
                workspace.getFileFilterSettings());

        commitListModel.addListener(given -> UiThread.runLater(() -> filterModel.getTable().refresh(), filterModel.getTable()));
        final LogState logState = logModel.getState();
        logState.addListener(new LogStateListener(this));
        commitListModel.addListener(new CommitListListener(this));
        final LogController logController = logModel.getController();
        commitSelection = new CommitSelectionModel(false, logController, new ResultQueryFactories(commitResultQueryFactory, bitbucketResultQueryFactory, bitbucketServerResultQueryFactory, githubResultQueryFactory, gitLabResultQueryFactory), repositoryProvider, clientBusyState, false);
        commitSelection.addListener(new CommitSelectionListener(this));
        repositoryTree = RepositoryTree.create(
                workspace.getRepositories(),
                repository -> {
                    // Hosting info is returned only for the repository that the current node cache
                    // belongs to. Any other repository, or the absence of a cache, gives null.
                    GraphLogModel treeModel = this.treeModel.getNodeCache();
                    if (treeModel == null) {
                        return null;
                    }
                    boolean inTree = DirectoryRepository.sameRoot(repository, treeModel.getRepository());
                    return inTree
                            ? treeModel.getSnapshot().getHostingInfo()
                            : null;
                },
                repositoryScope,
                new RepositoryTreeListener(this),
                repository -> {
                    // Branch info follows the same rule as the hosting info above.
                    GraphLogModel treeModel = this.treeModel.getNodeCache();
                    if (treeModel == null) {
                        return null;
                    }
                    boolean inTree = DirectoryRepository.sameRoot(repository, treeModel.getRepository());
                    return inTree
                            ? treeModel.getSnapshot().getBranchInfo()
                            : null;
                },
                clientBusyState);
        this.treeModel.setRepositoryTree(repositoryTree);
        final SelectionHandler2 selectionHandler = new SelectionHandler2();
        SelectionBindings.bind(selectionHandler, commitSelection);
        final CommitViewController commitViewController = new CommitViewController(
                commitResultQueryFactory,
                bitbucketResultQueryFactory,
                bitbucketServerResultQueryFactory,
                githubResultQueryFactory,
                gitLabResultQueryFactory
        );
        commitTable = CommitTable.create(
                workspace.createRefContext(nodeSource),
                selectionHandler,
                new CommitTableOptions(
                        true,
                        true,
                        true,
                        false,
                        commitViewController),
                false,
                commitViewController,
                logController,
                new CommitTableListener(this, logState),
                repositoryScope);
        logState.addRefreshListener(given -> {
            commitTable.refresh();
            repositoryTree.refresh();
        });
        logState.addListener(given -> commitTable.refresh());
        commitTable.addSelectionListener(new CommitTableSelectionListener(this, logState));

        // When hosting integration is disabled this list stays empty, so the selection model gets
        // no hosting handlers.
        final List handlers = new ArrayList<>();
        if (hostingProviderIntegrationEnabled) {
            handlers.add(bitbucketResultQueryFactory);
            handlers.add(bitbucketServerResultQueryFactory);
            handlers.add(githubResultQueryFactory);
            handlers.add(gitLabResultQueryFactory);
        }
        selectionModel = new HostingSelectionModel(
                handlers,
                workspace.getHostingService(),
                commitTable,
                logController,
                clientFactory,
                true,
                dialogParent);
        bitbucketMenuPopulator.setSelectionModel(selectionModel);
        bitbucketServerMenuPopulator.setSelectionModel(selectionModel);
        githubMenuPopulator.setSelectionModel(selectionModel);
        gitlabMenuPopulator.setSelectionModel(selectionModel);
        selectionAction = new HostingSelectionAction(selectionModel, getShell());
        commentsPanel = new CommentsPanel(
                workspace.getStatusSink().get("log.comments"),
                commitListModel,
                workspace.getDateFormatSource(),
                logController,
                logState,
                filterModel,
                workspace.getUiContext(),
                dialogParent);
        contextMenu.setNavigator(logModel.getNavigator());
        nodeSelector = new LogNodeSelector(
                commitListModel,
                commitListModel,
                logModel.getNavigator(),
                workspace.getDateFormatSource().getRemoteServices(),
                workspace.getNodeSettings(),
                this,
                workspace.getDiffViewers(),
                workspace.getUiContext(),
                dialogParent);
        changesPanel = new ChangesPanel(
                treeModel,
                workspace.getDiffFactory(),
                workspace.getChangesSettings(),
                filterModel,
                clientFactory,
                workspace.getFileActions(),
                workspace.getBlameSupport(),
                commitListModel,
                workspace.getDateFormatSource(),
                busyState,
                nodeSource,
                dialogParent);
        commentsPanel.setChangesPanel(changesPanel);
        refreshTask = new LogRefreshTask(this, workspace.getNavigator());
        settingsListener = new LogSettingsListener(this);
        overviewModel = new LogOverviewModel(this);
        statusIcons = new LogStatusIcons(dialogParent);
        colorScheme = new ColorScheme(dialogParent);
        viewOptions = new LogViewOptions(this);
        toolbarController = new ToolbarController(this, workspace.getToolbarRegistry(), ViewTarget.log);
        dropHandler = new LogDropHandler(this, workspace);

        updateTitle((File) null, null, null);
        ensureInitialized();

        contextMenu.addListener(new CommitMenuListener(this));

        treeSelection.addListener(given -> logController.repaint());
        this.treeModel.addListener(model -> {
            logState.refresh();
            LogViewModel activeModel = this.treeModel.getActiveModel();
            GraphModel activeLogModel =
                    activeModel != null
                            ? activeModel.getGraphModel()
                            : null;
            // The graph counts as drawn only if the active model has rows and the tree selection
            // is active.
            boolean isSelectedModelGraphDrawn =
                    false;
            if (activeLogModel != null) {
                isSelectedModelGraphDrawn =
                        activeLogModel.getRowCount() > 0;
                if (isSelectedModelGraphDrawn) {
                    isSelectedModelGraphDrawn =
                            treeSelection.isEnabled();
                }
            }
            // Repaint only when there is a selection, the tree selection is enabled, and the graph
            // is not already drawn.
            if (logState.getSelection() != null && treeSelection.isEnabled() && !isSelectedModelGraphDrawn) {
                logController.repaint();
            }

            final RefPair refPair = filterModel.getRefPair();
            // Without a ref pair there is nothing to refresh, and highlights are not updated
            // either.
            if (refPair == null) {
                return;
            }
            final RevisionRef valueOfRef = refPair.getStart();
            // Working-tree and index comparisons change without a new commit, so they are
            // refreshed on every model change.
            if (valueOfRef == RevisionRef.WORKING_TREE || valueOfRef == RevisionRef.INDEX) {
                filterModel.refresh();
            }
            updateHighlights();
        });

        HostingRefresher.register(workspace.getRepositories(), repositoryScope, clientFactory, workspace.getApplicationSettings().getGeneralSettings().getHostingSettings().getAvatarSettings(), workspace.getRevisionService());
    }

    @Override
    public ViewIcon getIcon() {
        return busyState.isBusy()
                ? ViewIcon.BUSY
                : ViewIcon.IDLE;
    }

    @Override
    public @NotNull NodeProvider getNodeProvider() {
        return nodeSource;
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        parent = WidgetFactory.createOutlinedComposite(parent);
        final DialogParent dialogParent = getDialogParent();

        MainReviewSettings reviewSettings = context.getUiServices().getGitLogRootLayout();
        toolbar = new Toolbar(false, parent, reviewSettings);
        toolbar.setSettings(context.getSuppressionStore(), dialogParent);
        toolbar.addPane(commitTable.createPane("branches", listState));
        toolbar.addPane(logModel.createPane(listState));
        toolbar.addPane(createRepositoriesPane(listState));
        toolbar.addPane(nodeSelector.createPane(listState, toolbar));
        toolbar.addPane(filterModel.createPane(listState));
        toolbar.addPane(commentsPanel.createPane(listState));
        toolbar.addPane(outputPanel.createPane("output", listState));
        toolbar.addPane(toolbarModel.createPane(filterModel.getFilterSettings(), graphBuilder, context.getEventBus(), listState, getDialogParent()));
        toolbar.addPane(changesPanel.createPane("changes", listState));

        contentPanel = new ContentPanel(
                this,
                treeModel,
                listState,
                logModel.getState(),
                commitTable,
                commentsPanel,
                changesPanel,
                filterModel,
                context.getRefSettings(),
                repositoryTree);
        repositoryTree.attach();
        LogState logState = logModel.getState();
        nodeSelector.setLogState(logState);
        logState.addSelectionListener((LogStateCallback) () -> selectNodes(logState.getSelectedNodes(), false));
        changesPanel.attach(contentPanel, fileStatusModel.getFilter(), columnConfig);
        commitListModel.addListener(new CommitListSelectionListener(this, logState));
        DiffController diffController = new DiffController(
                clientFactory,
                clientEnvironment,
                colorScheme,
                statusIcons,
                dialogParent);

        logState.addSelectionListener(
                new CommitDetailsUpdater(
                        contentPanel,
                        treeModel,
                        this,
                        repositoryHandler,
                        context.getRefSettings(),
                        clientEnvironment,
                        diffController,
                        context.getSuppressionStore(),
                        logState.getContext()));

        commitTable.initialize();
        RepositoryTreeRestorer.restore(repositoryTree, repositoryScope, context.getApplicationSettings().getRepositoryTreeState());
        logState.initialize();
        final CommandLogStatus updateStatus = new CommandLogStatus(iconProvider, gitLogCommand);

        LayoutBuilder builder = LayoutBuilder.create(parent);
        builder.withoutMargins();
        if (Platform2.isMac()) {
            builder.withSpacing();
        }
        builder.add(toolbar.getControl(), builder.fillHorizontal(), 0);
        builder.add((Control) updateStatus.getFactory().createObject(parent), builder.fillBoth(), 0, false, false, true, true);
        builder.add(fileStatusModel.createControl(updateStatus, parent), builder.fillHorizontalBottom(), 0);

        contentPanel.addUpdateListener(() -> {
            fileStatusModel.updateCounts(0, contentPanel.getCommitCount());
            toolbarModel.update(contentPanel.getSelection(true));
        });
        return parent;
    }

    @Override
    protected void onCreate(@NotNull Shell shell) {
        // Shortcuts are registered against the layout model's action registry, so the layout model
        // must already exist. It is created in findResizableShell.
        context.getShortcutManager().register(layoutModel.getActionRegistry(), refreshTask, this);
        layoutModel.initialize();
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        shellHolder = new ButtonBar(shell);
        return shellHolder.getControl();
    }

    @Override
    public void notifySelection(boolean scrollTo, @NotNull Collection commits, boolean selectFirst, @Nullable File repositoryRoot) {
        final LogViewModel activeModel = treeModel.getActiveModel();
        // The request targets a repository other than the active one. It goes only to that
        // repository's open model, if any, and the active model is left alone.
        if (repositoryRoot != null
                && (activeModel == null
                || !activeModel.getLocation().getRoot().equals(repositoryRoot))) {
            final LogViewModel model =
                    treeModel.findModel(repositoryRoot);
            if (model != null) {
                // With refreshOpenModels on, the commits are selected first, and scrolling is
                // requested separately with an empty list. Otherwise a single select call both
                // scrolls and selects.
                if (refreshOpenModels.getValue()) {
                    model.selectCommits(commits, model.getSelectionMode());
                    if (scrollTo) {
                        model.select(
                                true,
                                Collections.emptyList());
                    }
                } else {
                    model.select(
                            scrollTo,
                            commits);
                }
            }
            return;
        }
        if (activeModel == null) {
            return;
        }
        selectCommits(
                activeModel,
                scrollTo,
                commits,
                selectFirst);
    }

    @Override
    public @NotNull LogDataModel getDataModel() {
        return clientFactory;
    }

    @Override
    public @NotNull SuppressionStore getSettings() {
        return context.getSuppressionStore();
    }

    @Override
    public @NotNull Settings getTaskContext() {
        return context.getUiServices().getStore();
    }

    @Override
    public @NotNull Display getDisplay2() {
        return getShell().getDisplay();
    }

    @Override
    public @NotNull DialogParent getDialogParent() {
        return getRepository();
    }

    @Nullable
    public Repository4 getSelectedCommit() {
        GraphLogModel modelHolder = logModel.getController().getNodeCache();
        if (modelHolder == null) {
            return null;
        }
        LogSnapshot model = modelHolder.getSnapshot();
        return model.getRoot();
    }

    @Override
    protected void findResizableShell(Shell shell) {
        CommitMenuContext selectionContext =
                new CommitMenuContext(
                        contextMenu,
                        this);
        final CommitMenuProviders became =
                new CommitMenuProviders(
                        selectionContext,
                        selectionModel);
        final StarterContext starterContext =
                new StarterContext(
                        clientEnvironment.getReviewContext(),
                        context.getApplicationSettings().getGeneralSettings().getHostingSettings().getServerSettings(),
                        context.getDateFormatSource().getRemoteServices(),
                        getDialogParent(),
                        clientFactory,
                        clientFactory,
                        nodeSource);
        layoutModel =
                new LayoutModel(
                        treeModel,
                        contentPanel,
                        this,
                        changesPanel,
                        busyState,
                        logModel,
                        filterModel,
                        context,
                        clientFactory,
                        this,
                        this,
                        commitSelection,
                        outputPanel,
                        toolbar,
                        overviewModel,
                        commitTable,
                        executableProvider,
                        commitListModel,
                        contextMenu,
                        became,
                        context.getCommitQueryService(),
                        context.getRepositoryIndex(),
                        repositoryHandler,
                        starterContext,
                        clientEnvironment,
                        graphBuilder,
                        colorScheme,
                        statusIcons,
                        busyState,
                        treeSelection,
                        toolbarController,
                        repositoryTree,
                        viewOptions,
                        listState,
                        refreshTask,
                        toolbarModel.getActions());
        layoutModel.initialize();
        final PageTabSelector selector =
                action -> createSessionTask(action);
        repositoryTree.setReviewHandler(
                new PullRequestReviewHandler2(
                        layoutModel.getActionFactory(),
                        context.getRefreshService(),
                        true,
                        selector,
                        contentPanel,
                        context.getRepositories(),
                        getDialogParent()));

        setupCommitTableMenus();
        layoutModel.layout();
        installToolbarContributor();
        selectionModel.addListener(new HostingSelectionListener(this));

        tabState.add(TabActions.create(layoutModel.getActionRegistry(), toolbarController));
        layoutModel.addPane(changesPanel);
        layoutModel.addPane(outputPanel);

        LogState logState = logModel.getState();
        logState.setDefaultAction(layoutModel.getActionRegistry().getAction(ActionIds.checkout));
        logState.setMenuProvider(layoutModel.createCommitMenu(contentPanel, commitListModel, layoutModel.getActionRegistry(), this, context));

        for (ActionDescriptor descriptor : (Set<ActionDescriptor>) PlatformContext.getDescriptors()) {
            repositoryTree.addAction(layoutModel.getActionFactory().createAction(descriptor));
        }
        repositoryTree.addSelectionListener(new RepositoryTreeSelectionListener(this), true);
        // This callback ignores changes while an open result is being applied. Any node without a
        // key, without a repository, or without a matching model resets the views.
        repositoryTree.addSelectionCallback((TreeSelectionCallback) () -> {
            if (refreshing) {
                return;
            }
            TreeNode node = repositoryTree.getSelectedNode();
            if (node == null) {
                resetSelection();
                return;
            }
            TreeNodeKey path = node.getKey();
            if (path == null) {
                resetSelection();
                return;
            }
            if (node.getRepository() == null) {
                resetSelection();
                return;
            }
            LogViewModel currentModel = this.treeModel.getActiveModel();
            // Only branch nodes reach this point. Their parent is the repository node, and their
            // key is a BranchKey.
            TreeNode repositoryNode = (TreeNode) Checks.notNull(node.getParent());
            RepositoryModel repositoryModel =
                    (RepositoryModel) Checks.notNull(repositoryNode.getModel());
            BranchKey branchKey =
                    (BranchKey) path;
            LogViewModel matchingModel = repositoryModel.getModel(branchKey.getLocation());
            // Selecting the location that is already active does nothing, which avoids reloading
            // the views.
            if (currentModel != null
                    && matchingModel != null
                    && matchingModel.getLocation().equals(currentModel.getLocation())) {
                return;
            }
            if (matchingModel == null) {
                resetSelection();
                return;
            }
            activateModel(repositoryModel, null, matchingModel, null);
        });
        contentPanel.register(context.getRepositories());
        filterModel.attach(layoutModel, context.getRefreshService(), this, contentPanel, clientEnvironment.getReviewActions(), context.getRepositoryIndexes(), starterContext, selector);
        commentsPanel.initialize();
    }

    @Override
    protected void onShellOpened(@NotNull Shell shell) {
        super.onShellOpened(shell);
        toolbar.open();
        shellHolder.add(
                ButtonBarActions.create(
                        ActionIds.customize,
                        layoutModel.getActionRegistry(),
                        shell));
        refreshToolbar();
        context.getEventBus().addListener("settings.accelerators", settingsListener);
        context.getEventBus().addListener("settings.log.toolbar.git", settingsListener);
        context.getEventBus().addListener("settings.preferences.textcomponents", changesPanel);
        context.getEventBus().addListener("settings.preferences.tools", settingsListener);
    }

    /**
     * Listeners are removed and models are disposed before super.onDisposed. The busy state is
     * flushed and then unregistered from the workspace afterwards, and the command log is closed
     * last.
     */
    @Override
    protected void onDisposed() {
        layoutModel.dispose();
        doRefresh();
        context.getEventBus().removeListener(settingsListener);
        context.getEventBus().removeListener(changesPanel);
        logModel.dispose();
        repositoryTree.closeAll();
        filterModel.dispose();
        changesPanel.dispose();
        selectionModel.dispose();
        contentPanel.unregister(context.getRepositories());
        super.onDisposed();

        busyState.flush();

        context.getTaskRunners().onClosed(busyState);

        gitLogCommand.dispose();
    }

    @Override
    public boolean supportsMissingRepositories() {
        return true;
    }

    @Override
    public @NotNull Set getMissingRepositories() {
        return repositoryTree.getMissingRepositories();
    }

    @Override
    public void markMissing(@NotNull Set repositories, boolean userRequest) {
        // Missing repositories are removed from the registry only on a user request, and only when
        // at least one was newly found missing.
        Set<Repository> newlyMissing = repositoryTree.openRepositories(repositories);
        if (userRequest && newlyMissing.size() > 0) {
            showRemoveMissingDialog(newlyMissing, context.getRepositories(), this);
        }
    }

    @Override
    protected void closeOrExit(boolean fromMenuAction) {
        // The missing set is stored in the tree state before closing, so it is restored with the
        // tree next time.
        context.getApplicationSettings().getRepositoryTreeState().setMissing(repositoryTree.getMissingRepositories());
        super.closeOrExit(fromMenuAction);
    }

    @Override
    public void removeMissing(@NotNull Set repositories) {
        repositoryTree.removeMissing(repositories);
    }

    @Override
    public void doRefresh() {
        toolbar.refresh();
        treeModel.refresh();
    }

    @Override
    public boolean hasSelection() {
        return busyState.isBusy();
    }

    @Override
    public boolean select(@NotNull ViewItem item) {
        return false;
    }

    @Override
    public RepositoryTracker getRepositoryTracker() {
        return contentPanel;
    }

    public void openRepository(@NotNull RepositoryLocation reference, @Nullable TextSource2 commit, @NotNull OpenOptions location) {
        UiThread.checkSwtThread();
        openRequest = new OpenRequest(
                reference,
                commit,
                location);
        final List<File> paths = new ArrayList<>();
        RepositoryLocation repoPosition =
                reference;
        // This collects the chain from the given location up through its parents. After the
        // reverse, the outermost root is checked first. So a submodule opens through the first
        // enclosing repository that is registered.
        while (repoPosition != null) {
            paths.add(repoPosition.getRoot());
            repoPosition = repoPosition.getParent();
        }
        Collections.reverse(paths);
        for (final File path : paths) {
            for (final Repository repository : (Set<Repository>) context.getRepositories().getRepositories()) {
                if (path.equals(repository.getAbsoluteDirectory())) {
                    // The pending location tells the tree which nested location to open once the
                    // selected repository has loaded.
                    repositoryTree.setPendingLocation(reference);
                    repositoryTree.openRepositories(
                            Collections.singleton(repository));
                    return;
                }
            }
        }
        // This is reached only when no root in the chain matches a registered repository.
        Dialogs.showWarningAsync(
                "Log",
                "Unknown repository '" + reference.getRoot() + "'",
                "You have tried to open a repository which is not known to NorteRex.",
                false,
                getDialogParent());
    }

    public void openRepositoryNode(@NotNull RepositoryLocation location, @NotNull OpenOptions options) {
        RepositoryModel repositoryModel =
                treeModel.findRepositoryModel(location.getRootKey());
        if (repositoryModel == null) {
            return;
        }
        // findRepositoryModel returned a model for a different root key. This is treated as an
        // inconsistency, and the message lists both sides.
        if (!repositoryModel.getRootKey().equals(location.getRootKey())) {
            throw new RegistrationException(repositoryModel.getLocation()
                    + "\n"
                    + repositoryModel.getSelectedLocation()
                    + "\n"
                    + location.getRootKey()
                    + "\n"
                    + location
                    + "\n"
                    + location.getRootKey());
        }
        final LogViewModel logModel =
                repositoryModel.getModel(location);
        // There is no log model for this location yet, so an open task is scheduled. It passes
        // notify as true so the result is activated even if the tree selection differs.
        if (logModel == null) {
            busyState.schedule(
                    createOpenTask(
                            repositoryModel,
                            location,
                            null,
                            options,
                            true));
            return;
        }
        activateModel(
                repositoryModel,
                null,
                logModel,
                null);

        final RefName nodeKey =
                options.getRefName();
        final RevisionSpec nodePath =
                options.getRevision();
        // With neither a ref name nor a revision, activation alone is the whole request.
        if (nodeKey == null
                && nodePath == null) {
            return;
        }
        // Prepares the navigator before the background task later selects a commit in it.
        this.logModel.prepareSelection();
        busyState.schedule(
                (progress, result) -> {
                    GraphLogModel modelHolder;
                    LogData logModelModel;
                    // The node cache and the log data are read together under the tree model lock,
                    // so the lookup uses a snapshot that matches the data.
                    synchronized (treeModel) {
                        modelHolder = logModel.getNodeCache();
                        logModelModel = logModel.getLogData();
                    }
                    LogSnapshot model = modelHolder.getSnapshot();
                    final CommitLookup nodeCache =
                            logModelModel.getLookup(model);
                    TextSource2 selectedCommit =
                            nodeKey != null
                                    ? nodeCache.resolve(nodeKey)
                                    : null;
                    try (ClientEnvironment clientEnvironment =
                                 clientFactory.createClientEnvironment(
                                         model.getRoot())) {
                        // An explicit revision takes precedence over the commit resolved from the
                        // ref name.
                        if (nodePath != null) {
                            selectedCommit =
                                    clientEnvironment
                                            .getRevisions()
                                            .resolve(nodePath);
                        } else if (selectedCommit == null) {
                            // Nothing to select
                            return null;
                        }
                        if (selectedCommit == null) {
                            return null;
                        }
                        final TextSource2 finalSelectedCommit =
                                selectedCommit;
                        // The background task only resolves the commit. The selection itself is
                        // returned as a callback, and the busy state runs it with a dialog.
                        return dialog ->
                                this.logModel.getNavigator().select(
                                        new NodeChange(
                                                finalSelectedCommit,
                                                nodeKey,
                                                MergeMode3.SET));
                    } catch (GitException e) {
                        // A git failure during resolution is turned into an error dialog callback
                        // instead of propagating out of the task.
                        return dialog -> ErrorDialogs.show(e, false, dialog);
                    }
                });
    }

    public ViewOptions getViewOptions() {
        return viewOptions;
    }

    public TreeAdapter createTreeAdapter() {
        return new LogTreeAdapter(this);
    }

    public boolean containsRepository(RepositoryLocation location) {
        for (final TreeNode repositoryNode :
                (Set<TreeNode>) repositoryTree.getOpenNodes()) {
            RepositoryModel repositoryModel =
                    (RepositoryModel) repositoryNode.getModel();
            if (repositoryModel == null
                    || !Objects.equals(
                    repositoryModel.getRootKey(),
                    location.getRootKey())) {
                continue;
            }
            return true;
        }
        return false;
    }

    void refreshViews() {
        toolbar.refresh();
        logModel.getController().clear();
        commitTable.clear();
        filterModel.clear();
        changesPanel.clear();
        outputPanel.clear();
        selectionModel.clear();
    }

    /**
     * Clearing the active repository model also empties every dependent view.
     */
    private void resetSelection() {
        treeModel.setActiveRepositoryModel((RepositoryModel) null);
        refreshViews();
    }

    @NotNull
    private LogInitTask createOpenTask(@NotNull RepositoryModel repositoryModel, @NotNull RepositoryLocation location, @Nullable TextSource2 revision, @NotNull OpenOptions options, boolean notify) {
        // Precondition: the repository model must already know this location, otherwise
        // Checks.notNull fails before the task is built.
        Checks.notNull(repositoryModel.lookupModel(location));
        final LogInitTask task = new LogInitTask(
                repositoryModel,
                location,
                revision,
                options,
                fetchService,
                repositoryProvider,
                ClientModes.DEFAULT,
                diffCache,
                viewModel -> new LogUpdater(
                        viewModel,
                        treeSelection),
                context.getLogSettings(location.getRepoRoot()),
                treeSelection,
                clientEnvironment.getRefreshScheduler(),
                logModel.getController(),
                dropHandler,
                revisionCache.getUpdater(),
                LogDefaults.INSTANCE,
                (model, location1, logModel, selection, error) -> {
                    final TreeMonitor treeMonitor =
                            repositoryTree.getMonitor();
                    // The result may arrive after its repository was removed from the tree. Such a
                    // result is dropped, so a closed repository is not re-added.
                    if (!repositoryTree.getOpenObjects().contains(model)) {
                        log5.debug("Cancelling initialization of obsolete tree model '" + model.getRoot() + "'");
                        return;
                    }
                    // While this flag is set, the tree selection callback returns early. Without
                    // it, the tree changes made below would re-enter activateModel or
                    // resetSelection halfway through this update.
                    refreshing = true;
                    treeMonitor.beginUpdate();
                    try {
                        // A null log model means opening this location failed or is still pending,
                        // so the location is removed from the repository model.
                        if (logModel == null) {
                            model.removeModels(location1);
                        }
                        if (!treeModel.getRepositoryModels().contains(model)) {
                            treeModel.addRepositoryModel(model);
                        }
                        // If the location still exists on disk, the repository is marked as
                        // loading and made active. It then returns before activateModel, because
                        // there is no log model to activate yet.
                        if (logModel == null) {
                            if (location1.getRepositoryDirectory().exists()) {
                                model.setFullRefresh(true);
                                treeModel.setActiveRepositoryModel(model);
                                return;
                            }
                            // The location no longer exists. Loading is cleared and a warning is
                            // shown, using the error message when one was given.
                            model.setFullRefresh(false);
                            Dialogs.showWarningAsync(
                                    "Log",
                                    "Submodule could not be opened.",
                                    error != null ? error.getMessage() : "Is the repository still valid?",
                                    false,
                                    getDialogParent());
                            return;
                        }
                        model.setFullRefresh(false);
                        model.activate(logModel);
                    } finally {
                        treeMonitor.endUpdate();
                        refreshing = false;
                    }
                    final TreeNode selected = repositoryTree.getSelectedNode();
                    // Activation happens only if nothing is selected in the tree, if the selected
                    // node belongs to this model, or if the caller asked for notification. This
                    // keeps a background load from stealing the user's current selection.
                    if (repositoryTree.getSelectedNodes().isEmpty()
                            || (selected != null && selected.getModel() == model)
                            || notify) {
                        activateModel(
                                model,
                                revision,
                                logModel,
                                selection);
                    }
                });
        return task;
    }

    private void activateModel(@NotNull RepositoryModel repositoryModel, @Nullable TextSource2 commit, @NotNull LogViewModel model, @Nullable NodeChange nodeChange) {
        RepositoryLocation location =
                model.getLocation();
        GraphLogModel modelHolder = model.getNodeCache();
        LogSnapshot selectedModel = modelHolder.getSnapshot();
        LogData logModelModel = model.getLogData();
        FlagOptions repositoryFlags = selectedModel.getOptions().getFlags();

        // Tree changes are grouped between beginUpdate and endUpdate. The finally block ensures
        // the monitor is always released.
        repositoryTree.getMonitor().beginUpdate();
        try {
            repositoryModel.setActiveModel(model);
            treeModel.setActiveRepositoryModel(repositoryModel);

            final TreeNode repositoryNode = repositoryTree.findNode(model);
            if (repositoryNode != null) {
                repositoryTree.revealNode(repositoryNode);
            }
        } finally {
            repositoryTree.getMonitor().endUpdate();
        }

        final Repository4 repository = location.getRepoRoot();
        // A commit is shown in the title only when one was given and it differs from the
        // snapshot's head.
        updateTitle(
                repository.getDirectory(),
                modelHolder.getRootStatus(),
                (commit != null) && !commit.equals(selectedModel.getHead())
                        ? commit : null);
        commitTable.setRepository(
                repository,
                repositoryFlags != null,
                true);
        commitSelection.setModel(modelHolder, logModelModel);
        final RepositorySettings3 snapshot = context.getSnapshot(repository);
        filterModel.setRepositorySettings(snapshot.getLogSettings().getFileFilterConfiguration());
        logModel.getController().reset();
        filterModel.refresh();
        treeSelection.isEnabled();
        logModel.getState().setRoot(modelHolder.getSnapshot().getRoot().getId());
        refreshTask.run();

        final BlockSplit selectedNodes =
                model.getPendingSelection();
        // While the graph is not loaded, only the default target is selected. The pending
        // selection is used once the graph exists.
        final Set repositoriesToOpen =
                !model.getGraphModel().isLoaded()
                        ? Collections.singleton(SelectionTargets.DEFAULT)
                        : (Set) selectedNodes.getSecond();
        selectCommits(
                model,
                (Boolean) selectedNodes.getFirst(),
                repositoriesToOpen,
                false);
        // The node change is applied on a later UI turn, after the view has been reset and
        // refreshed above, so the reset does not overwrite it.
        if (nodeChange != null) {
            final NodeChange finalNodeChange = nodeChange;
            UiThread.asyncExecUnless(() -> logModel.getNavigator().select(finalNodeChange), this);
        }
    }

    private ReviewSession createSessionTask(@NotNull ReviewAction reviewAction) {
        return SessionTask.create(
                reviewAction,
                this,
                context.getRepositoryIndexes(),
                contentPanel);
    }

    private void setupCommitTableMenus() {
        final MenuId contextMenuId = layoutModel.getContextMenuId();
        commitTable.setContextMenu(layoutModel.createTableMenu(contentPanel, this), contextMenuId);
        final CommitTableDescriptors descriptorProvider = new CommitTableDescriptors(this);
        commitTable.addPrimaryAction(
                ActionIds.stashApply,
                ActionIds.checkout,
                contextMenuId,
                descriptorProvider);
        commitTable.addSecondaryAction(
                ActionIds.stashDrop,
                ActionIds.branchDelete,
                contextMenuId,
                descriptorProvider);
        commitTable.addMenuContribution(layoutModel.createMenuContribution(contextMenuId));
    }

    final void refreshCommitTableLater() {
        UiThread.asyncExecUnless(() -> commitTable.refreshLater(), commitTable);
    }

    private void selectCommits(@NotNull LogViewModel model, boolean scrollTo, @NotNull Collection commits, boolean selectFirst) {
        // Scrolling is done by an asynchronous SelectCommitsTask. Without scrolling the commits
        // are selected directly, and an empty collection changes nothing.
        if (scrollTo) {
            clientFactory.execute(
                    new SelectCommitsTask(
                            this,
                            model,
                            selectFirst,
                            commits));
            return;
        }
        if (commits.size() > 0) {
            model.selectCommits(
                    commits,
                    model.getSelectionMode());
        }
    }

    private Pane createRepositoriesPane(FocusTracker repository) {
        return new RepositoriesPane(
                this,
                "repositories",
                "Repositories",
                repository);
    }

    /**
     * Exactly one node selects that node. Exactly two nodes select a range. Zero nodes, three or
     * more nodes, or a refused pair all end in clearNodeSelection.
     */
    private void selectNodes(List nodes, boolean b) {
        if (nodes.size() == 1
                && selectSingleNode(
                (GraphNode) nodes.get(0),
                b)) {
            return;
        }
        if (nodes.size() == 2
                && selectTwoNodes(nodes, b)) {
            return;
        }
        clearNodeSelection(b);
    }

    /**
     * This always returns true, so a single node never falls through to clearing.
     */
    private boolean selectSingleNode(GraphNode singleSelection, boolean b) {
        RefPair refPair =
                toRefPair(singleSelection);
        // Only a commit node is passed to the node selector. Working-tree and index nodes select
        // null there, but still set the filter's ref pair below.
        if (refPair.getStart() instanceof CommitRef) {
            nodeSelector.select(singleSelection, b);
        } else {
            nodeSelector.select(null, b);
        }
        filterModel.setRefPair(refPair, Collections.emptyList());

        return true;
    }

    private boolean selectTwoNodes(List nodes, boolean b) {
        // Before any node cache exists there is nothing to compare rows against. Returning false
        // makes the caller clear the selection instead.
        if (treeModel.getNodeCache() == null) {
            // No nodes added to model yet
            return false;
        }
        GraphNode first = (GraphNode) nodes.get(0);
        GraphNode second = (GraphNode) nodes.get(1);
        // The same node given twice is treated as a single selection, not as an empty range.
        if (first == second) {
            return selectSingleNode(first, b);
        }

        // Map 2 commits to a range of commits
        nodeSelector.select(null, b);
        final RefPair firstRefPair = toRefPair(first);
        final RefPair secondRefPair = toRefPair(second);
        final RevisionRef firstRef = firstRefPair.getStart();
        final RevisionRef secondRef = secondRefPair.getStart();
        // A range that touches the working tree is refused. Returning false makes selectNodes fall
        // back to clearNodeSelection, so the filter is cleared rather than left showing an earlier
        // pair.
        if (firstRef == RevisionRef.WORKING_TREE || secondRef == RevisionRef.WORKING_TREE) {
            // No ranges with working tree
            return false;
        }

        final RevisionRef start;
        final RevisionRef end;
        // The index, when it is one of the two nodes, is always the start of the range and the
        // other commit is the end.
        if (firstRef == RevisionRef.INDEX) {
            start = firstRef;
            end = secondRef;
        } else if (secondRef == RevisionRef.INDEX) {
            start = secondRef;
            end = firstRef;
        } else if (first.getPosition().getRow() < second.getPosition().getRow()) {
            start = firstRef;
            end = secondRef;
        } else {
            start = secondRef;
            end = firstRef;
        }

        final RefPair startEndRefPair = new RefPair(start, end);
        filterModel.setRefPair(startEndRefPair, Collections.emptyList());
        return true;
    }

    private void clearNodeSelection(boolean b) {
        nodeSelector.select(null, b);
        filterModel.clear();
    }

    private void updateTitle(@Nullable File root, @Nullable RootStatus rootStatus, @Nullable TextSource2 commit) {
        StringBuilder title = new StringBuilder();
        if (root != null && rootStatus != null) {
            boolean isValidRepository = rootStatus.isValid();
            // A valid repository with no specific commit gets the full title with the path and
            // version. Otherwise the title reads "<name> - Log for <display name>", with "@<short
            // sha>" appended when a commit is given.
            if (isValidRepository && commit == null) {
                title.append(getTitleFor(root, true));
                title.append(" - ");
                title.append(AppLocations.getSecondaryPath());
                title.append(" ");
                title.append(BuildInfo5.getInstance().getVersion());

                ReviewLicense.appendExpiration(
                        context.getLicenseManager(),
                        context.getLicenseInfo(),
                        title);
            } else {
                title.append(getTitleFor(root, false));
                title.append(" - Log for ");
                title.append(rootStatus.getDisplayName());
                if (commit != null) {
                    title.append("@");
                    title.append(ShortSha.shortenSource(commit));
                }
            }
        } else {
            title.append(AppLocations.getSecondaryPath());
            title.append(" ");
            title.append(BuildInfo5.getInstance().getVersion());
            ReviewLicense.appendExpiration(context.getLicenseManager(), context.getLicenseInfo(), title);
        }
        setTitle(title.toString());
    }

    /*
        - Use the repository name if available
        - Otherwise use the directory name, or the path in [] if another known repository has the same directory name
     */
    private @NotNull String getTitleFor(File root, boolean withPath) {
        final String displayVariablePath = PathPrefixMap.withTilde().toLocalPath(root.getAbsolutePath());
        final Set<File> repositories = context.getRepositoryCache().getKnownRoots();
        Repository repository = context.getRepositories().findRepository(root);
        if (repository != null) {
            final String name = repository.getName();
            final String title = withPath
                    ? name + " - [" + displayVariablePath + "]"
                    : name;
            return title;
        }

        // If no repository is registered for the root, the directory name is used. If another
        // known root has the same directory name, the full path is used instead, so that the two
        // can be told apart.
        final String repositoryBaseName = root.getName();
        for (File rootPath : repositories) {
            if (rootPath.equals(root)) {
                continue;
            }
            if (Objects.equals(repositoryBaseName, rootPath.getName())) {
                final String pathDisplay = (String) Checks.notNull(displayVariablePath);
                final String title = withPath ? "[" + pathDisplay + "]" : pathDisplay;
                return title;
            }
        }

        final String title = withPath ? repositoryBaseName + " - [" + displayVariablePath + "]" : repositoryBaseName;
        return title;
    }

    final void refreshToolbar() {
        overviewModel.update();
        layoutModel.getToolbarUpdater().update(shellHolder, layoutModel.getActionRegistry());
    }

    final void installToolbarContributor() {
        commitTable.setToolbarContributor((ToolbarContentBuilder) builder -> {
            // The selection action appears in the toolbar only when there is a current or pending
            // hosting selection.
            boolean selectionEmpty = !selectionModel.hasSelection() && !selectionModel.hasPendingSelection();
            if (!selectionEmpty) {
                builder.addItem(selectionAction);
            }
            commitTable.contributeToolbar(builder);
        });
    }

    final void updateHighlights() {
        final BusyProgress progress = repositoryScope;
        // With refreshOpenModels on, highlights are loaded for every loaded model in every
        // repository, not just the active one.
        if (refreshOpenModels.getValue()) {
            for (RepositoryModel repositoryModel : (Collection<RepositoryModel>) this.treeModel.getRepositoryModels()) {
                for (LogViewModel model : (Set<LogViewModel>) repositoryModel.getModels()) {
                    GraphModel logModel =
                            model.getGraphModel();
                    HighlightRequest todoHighlights =
                            logModel.getHighlights();
                    if (todoHighlights != null
                            && logModel.isLoaded()) {
                        HighlightLoader.load(todoHighlights, progress);
                    }
                }
            }
        }

        final RepositoryModel repositoryModel =
                this.treeModel.getActiveRepositoryModel();
        if (repositoryModel == null) {
            // No selection
            return;
        }
        final LogViewModel model =
                repositoryModel.getActiveModel();
        if (model != null) {
            HostingInfo productInfo =
                    model.getNodeCache().getSnapshot().getHostingInfo();
            HighlightLoader.loadForRoot(
                    repositoryModel.getLocation().getRoot(),
                    productInfo,
                    progress);
            GraphModel logModel =
                    model.getGraphModel();
            HighlightRequest todoHighlights =
                    logModel.getHighlights();
            if (todoHighlights != null && logModel.isLoaded()) {
                HighlightLoader.load(todoHighlights, progress);
            }
        }
        // The selected location may differ from the active model, so its highlights are loaded
        // separately.
        final LogViewModel openedModel =
                repositoryModel.getModel(repositoryModel.getSelectedLocation());
        if (openedModel != null) {
            GraphModel openedLogModel =
                    openedModel.getGraphModel();
            HighlightRequest openedHighlights =
                    openedLogModel.getHighlights();
            if (openedLogModel.isLoaded()
                    && openedHighlights != null) {
                HighlightLoader.load(openedHighlights, progress);
            }
        }
    }

    /**
     * A node with change info maps to WORKING_TREE or INDEX; any other scope throws. A node
     * without change info must carry a commit, otherwise Checks.notNull fails. The end of the pair
     * is always null here.
     */
    @NotNull
    private static RefPair toRefPair(@NotNull GraphNode node) {
        final RefPair refPair;
        final ChangeInfo info = node.getChangeInfo();
        if (info != null) {
            final ChangeScope changeScope = info.getScope();
            if (changeScope == ChangeScope.workingTree) {
                refPair = new RefPair(
                        RevisionRef.WORKING_TREE,
                        null);
            } else if (changeScope == ChangeScope.index) {
                refPair = new RefPair(
                        RevisionRef.INDEX,
                        null);
            } else {
                throw new RegistrationException();
            }
        } else {
            final RevisionRef ref = RevisionRef.fromCommit((TextSource2) Checks.notNull(node.getCommit()));
            refPair = new RefPair(
                    ref,
                    null);
        }
        return refPair;
    }

    @Override
    public @NotNull DataModel getRepositoryModel() {
        return getDataModel();
    }

    @Override
    public @Nullable Repository4 getRoot() {
        return getSelectedCommit();
    }
}
