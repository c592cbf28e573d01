/*
 * Runs a repository log window that wires a repository tree, a branch/ref table, a commit graph,
 * commit details, a file list, comments, command output and a changes panel around one shared
 * RepositoryModelRegistry and one busy-state task runner. The constructor builds the models and
 * their listeners; createContent builds the panes; findResizableShell builds the action registries
 * and menus; initShell installs the toolbar menu and settings listeners; onDisposed unwinds them.
 * A tree selection or a finished LogInitTask leads to activateModel, which pushes the chosen model
 * into the title, ref table, graph and file filter, while graph selections flow through
 * selectNodes into the details and file views. onCreate, initShell, refreshToolbar and
 * setupCommitTableMenus read layoutModel, which only findResizableShell assigns, and
 * findResizableShell reads toolbar and contentPanel, which only createContent assigns, so those
 * steps must run in that order.
 */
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

/**
 * Acts both as the window and as the context object handed as `this` to most collaborators, so
 * many of them call back into its interface methods such as notifySelection, getTaskQueue and
 * getDialogParent.
 */
public final class LogView4 extends MissingRepositoryAction implements ViewActionContext, CommitSelectionTarget, HasRepoRoot, SelectionView {

    /**
     * Shared static flag read by notifySelection and updateHighlights; when true, models outside
     * the active repository are updated and reported immediately instead of only being marked for
     * a later refresh.
     */
    public static final com.miratra.q.core.prop.BooleanProperty refreshOpenModels = new RefreshOpenModelsProperty();
    static final Logger2 LOG = LoggerFactory.getLogger("norterex.log");
    static final Logger2 commandLog = LoggerFactory.getLogger("norterex.log.command");
    /**
     * Read once when the class loads, defaulting to true; it decides whether the four
     * hosting-provider query objects join diffCache and the handler list given to
     * PullRequestRefresher.
     */
    private static final boolean hostingProviderIntegrationEnabled = SystemProps.getBooleanProperty("log.hostingProviderIntegrationEnabled", true);
    /**
     * One focus tracker shared by every pane built in createContent and by RepositoryNode and
     * ContextBinder, so they all see the same focus state.
     */
    private final FocusTracker listState = new FocusTracker();
    final SelectionStatus fileStatusModel;
    final TaskRunner3 busyState;
    final BusyProgress repositoryScope;
    final CommitGraphView commitSelection;
    final RepositoryTree repositoryTree;
    final RefTree commitTable;
    final CommitDetailsView nodeSelector;
    final CommitListPanel changesPanel;
    final Workspace context;
    private final WtIndexSettings treeSelection;
    final RepositoryRefreshTask clientFactory;
    private final ControlShellTask nodeSource;
    final LogView3 logModel;
    private final FilesViewModel filterModel;
    private final CommitTable commentsPanel;
    final CommandOutputManager outputPanel;
    private final CommitMessageController toolbarModel;
    private final SettingsListener2 settingsListener;
    private final ViewModelFactory overviewModel;
    private final NotificationManager iconProvider;
    private final NotificationGroup gitLogCommand;
    final SvnCloneManager executableProvider;
    private final PullRequestRefresher selectionModel;
    private final PullRequestSyncItem selectionAction;
    private final PullRequestReviewHandler contextMenu;
    private final CompositeSource commitListModel;
    private final WorkspaceBranchCallback repositoryHandler;
    final ProjectToolMenuBuilder refreshTask;
    private final WaitCursorManager columnConfig;
    private final RepositoryScope clientEnvironment;
    private final PageSource graphBuilder;
    final ClientEnvironmentFactory fetchService;
    private final RefSettings repositoryProvider;
    private final CompositeRewriteHandler diffCache;
    private final NullSelectionListener statusIcons;
    private final PushedCommitGuard colorScheme;
    final FileOpener viewOptions;
    final RefreshManager repositoryList;
    final RepositoryModelRegistry treeModel;
    final RepositoryContext3 toolbarController;
    private final RefreshRequester dropHandler;
    /**
     * Null until createContent runs; doRefresh, refreshViews and initShell dereference it.
     */
    private GraphLayoutPanel2 toolbar;
    /**
     * Assigned in createContent and used as the selection and repository-state source for menus,
     * actions and the tree's session tasks.
     */
    RepositoryNode contentPanel;
    /**
     * Assigned only in findResizableShell; every later menu, key-stroke and toolbar step reads its
     * registries.
     */
    ContextBinder layoutModel;
    /**
     * Assigned in createButtonBar and used by initShell and refreshToolbar to hold the toolbar
     * menu and filtered key bindings.
     */
    ToolbarFactory shellHolder;
    /**
     * Records the latest request made through openRepository.
     */
    OpenRequest openRequest;
    /**
     * Set for the span of a LogInitTask completion callback so the repository tree's selection
     * listener ignores the selection events caused by those programmatic tree updates.
     */
    private boolean refreshing;
    ToolbarFactory tabState;
    private final RepositoryProblemManager revisionCache;

    /**
     * Builds every model, service and listener of the window but no widgets; the panes are created
     * later in createContent.
     */
    public LogView4(@NotNull Workspace workspace) {
        // Registers the window under the "log" id and ViewTarget.log with the frame manager.
        super(workspace.getFrameContext().getFrameManager(), "log", ViewTarget.log);
        repositoryProvider = workspace.getRefSettings();

        // Kept in a local so the constructor can pass it around before the field is assigned
        // below.
        final WtIndexSettings treeSelection = new WtIndexSettings(workspace.getUiServices().getStore(), true);
        repositoryList = new RefreshManager(this, workspace.getTaskContext(), workspace.getFileMonitor(), workspace.getRepositoryOptions());
        final PullRequestsPlugin commitResultQueryFactory = new PullRequestsPlugin(workspace);

        final RefProvider bitbucketResultQueryFactory = new RefProvider(workspace);
        final PullRequestProvider bitbucketServerResultQueryFactory = new PullRequestProvider(workspace);
        final GithubRepositoryHost githubResultQueryFactory = new GithubRepositoryHost(workspace);
        final GitLabPullRequestProvider gitLabResultQueryFactory = new GitLabPullRequestProvider(workspace);
        // With the integration turned off only the commit query factory is consulted, so
        // hosting-provider lookups are skipped entirely.
        diffCache = hostingProviderIntegrationEnabled
            ? new CompositeRewriteHandler(bitbucketResultQueryFactory, bitbucketServerResultQueryFactory, githubResultQueryFactory, gitLabResultQueryFactory, commitResultQueryFactory)
            : new CompositeRewriteHandler(commitResultQueryFactory);
        this.treeSelection = treeSelection;
        this.context = workspace;
        outputPanel = new CommandOutputManager(workspace.getUiServices().getStore(), workspace.getStatusSink());
        // The commit message controller gets the root settings and the shell; its tab is created
        // in createContent and its history is passed to ContextBinder.
        toolbarModel = new CommitMessageController(workspace.getComponents().getRootSettingsSet(), getShell());
        iconProvider = workspace.getNotificationManager();
        // The "git-log" notification group is shared with SvnCloneManager,
        // RepositoryProblemManager and the notification panel, and is disposed at the end of
        // onDisposed.
        gitLogCommand = iconProvider.createGroup("git-log");
        fileStatusModel = new SelectionStatus(workspace.getPreferences().getDateFormatSettings().getDateTimeFormat(), getShell());
        // Wraps this window and the status model; the busy runner below receives it for its first
        // two parameters.
        repositoryScope = new DisposableView(this, fileStatusModel);
        columnConfig = new WaitCursorManager();
        // The shell is registered so the wait cursor applies to it.
        columnConfig.addControl(getShell());

        // The handle obtained here is given to the WaitIndicator listener on the busy runner,
        // which ties the cursor to the runner's busy state.
        WaitCursorHandle waitCursor = columnConfig.begin(3);
        final DialogParent dialogParent = getDialogParent();
        busyState = new TaskRunner3(
                repositoryScope,
                repositoryScope,
                new ControlShellTask(this, dialogParent)
        );
        busyState.addListener(new WaitIndicator(this, waitCursor));
        // Announces the runner to the workspace; the matching onClosed call is the last runner
        // step of onDisposed.
        workspace.getTaskRunners().onOpened(busyState);

        // This task host serves as the EdtHolder returned by getEdtHolder and is handed to most
        // panes that need to run work.
        nodeSource = new ControlShellTask(this, dialogParent);
        // The refresh task doubles as the TaskQueue and CommandHost of this window and is the
        // queue on which selectCommits schedules ModelRefreshJob.
        clientFactory = new RepositoryRefreshTask(busyState, workspace, nodeSource, outputPanel, new RefreshPlanner(this));
        final EventBus logEvents = workspace.getEventBus();

        final LogEnvironment clientBusyState = new LogEnvironment(
                clientFactory,
                workspace,
                repositoryProvider,
                workspace.getStatusSink(),
                workspace.getRepositoryCache(),
                logEvents,
                workspace.getNotificationManager(),
                getSettings(),
                workspace.getDateFormatSource(),
                workspace.getTaskContext());
        // The commit options page source is shared by all hosting menu populators, the commit
        // message tab and ContextBinder.
        graphBuilder = CommitOptions.create(clientBusyState, workspace.getCommitSettings(), logEvents, workspace);
        repositoryHandler = new WorkspaceBranchCallback(this, workspace);

        // The callback reselects every commit (ScanFilter.ALL) with scrolling and first-row
        // selection in the active repository: a null root makes notifySelection skip the
        // repository lookup and call selectCommits, which, because scrollTo is true, schedules a
        // ModelRefreshJob.
        clientEnvironment = new RepositoryScope(
                workspace,
                clientFactory,
                () -> notifySelection(true, Collections.singleton(ScanFilter.ALL), true, null));

        fetchService = new ClientEnvironmentFactory(
                workspace,
                false,
                dialogParent);
        final ActiveTracker filesStatusFilter = new ActiveTracker(
                fileStatusModel,
                Collections.singletonList(SvnCloneManager.label));
        // The git executable is fetched through a supplier, so it is looked up each time the
        // supplier is called rather than once at construction.
        executableProvider = new SvnCloneManager(
                clientFactory,
                fetchService,
                () -> workspace.createGlobals(false, dialogParent).getGitExecutable(),
                filesStatusFilter,
                clientFactory,
                workspace.getSettingsManager(),
                iconProvider,
                gitLogCommand,
                workspace.getTaskContext(),
                dialogParent);
        // Receives fetchService for two parameters and resolves the git executable lazily through
        // its own supplier.
        revisionCache = new RepositoryProblemManager(
                clientFactory,
                fetchService,
                fetchService,
                workspace.getSettingsManager(),
                iconProvider,
                gitLogCommand,
                () -> workspace.findGitExecutable(
                        false,
                        getDialogParent()),
                clientEnvironment,
                workspace.getHostingService(),
                workspace.getRepositoryIndex(),
                workspace.getLicenseInfo(),
                workspace.getLicenseManager(),
                workspace.getConnectionSettings(),
                workspace.createConnection(dialogParent),
                workspace.getTaskContext(),
                dialogParent);
        // The central registry of repository models; the tree, graph, file list, changes panel and
        // most callbacks read the active model from here.
        treeModel = new RepositoryModelRegistry(
                treeSelection,
                repositoryList,
                workspace.getSettingsManager(),
                this,
                executableProvider,
                revisionCache);

        // One menu populator per hosting provider, each with its own query factory; they all share
        // treeModel, graphBuilder and repositoryHandler, and each gets the pull-request refresher
        // later through setCurrentPage.
        BitbucketProvider2 bitbucketMenuPopulator =
                new BitbucketProvider2(
                        bitbucketResultQueryFactory,
                        treeModel,
                        workspace,
                        this,
                        graphBuilder,
                        repositoryHandler);
        BitbucketServerProvider bitbucketServerMenuPopulator =
                new BitbucketServerProvider(
                        bitbucketServerResultQueryFactory,
                        treeModel,
                        workspace,
                        this,
                        graphBuilder,
                        repositoryHandler);
        GitHubService githubMenuPopulator =
                new GitHubService(
                        githubResultQueryFactory,
                        treeModel,
                        workspace,
                        this,
                        graphBuilder,
                        repositoryHandler);
        GitLabHostingProvider gitlabMenuPopulator =
                new GitLabHostingProvider(
                        gitLabResultQueryFactory,
                        treeModel,
                        workspace,
                        this,
                        graphBuilder,
                        repositoryHandler);
        // Unlike the populators above, this handler gets no repository handler and receives the
        // log's action bus later through setEventBus.
        contextMenu = new PullRequestReviewHandler(
                commitResultQueryFactory,
                treeModel,
                this,
                workspace,
                graphBuilder);


        // Aggregates the commit-level handler and the four populators in this order; it is passed
        // as the data source to the graph, file list, comments, details, changes panel and context
        // menu.
        commitListModel = new CompositeSource(
                Arrays.asList(
                        contextMenu,
                        bitbucketMenuPopulator,
                        bitbucketServerMenuPopulator,
                        githubMenuPopulator,
                        gitlabMenuPopulator));
        logModel = new LogView3(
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
                CommitFilterSpec.DEFAULT,
                busyState,
                dialogParent);
        filterModel = new FilesViewModel(
                treeModel,
                treeModel,
                workspace.getPool(),
                nodeSource,
                workspace.getTaskContext(),
                workspace.getStatusSink().getSettings("git.log.files"),
                workspace.getUiServices().getStore(),
                commitListModel,
                workspace.getCommitSettings(),
                workspace.getFileViewSettings(),
                getShell(),
                treeSelection,
                workspace.getExecutor());

        // Redraws the file table on the UI thread through asyncExecUnless keyed on that table, so
        // the redraw is bound to the table control rather than run inline.
        commitListModel.setFilter(given -> UiThread.asyncExecUnless(() -> filterModel.getTable().redraw(), filterModel.getTable()));
        final GitLogGraph logState = logModel.getState();
        // Graph state changes are forwarded to LogContentRefresher; a second listener below
        // refreshes the ref table on every change.
        logState.addListener(new LogContentRefresher(this));
        commitListModel.setFilter(new LogChangeListener(this));
        final GraphModel logController = logModel.getLogController();
        // This handler always includes all five query objects, with the commit factory first,
        // independent of the integration flag used for diffCache.
        commitSelection = new CommitGraphView(false, logController, new CompositeRewriteHandler(commitResultQueryFactory, bitbucketResultQueryFactory, bitbucketServerResultQueryFactory, githubResultQueryFactory, gitLabResultQueryFactory), repositoryProvider, clientBusyState, false);
        commitSelection.addListener(new StatusChangeListener(this));
        // Both lookups return data only for a repository whose root matches the repository of the
        // current node cache; with no node cache, or for any other repository, they return null.
        repositoryTree = RepositoryTree.create(
                workspace.getRepositories(),
                repository -> {
                    GraphLogModel treeModel = this.treeModel.getNodeCache();
                    if (treeModel == null) {
                        return null;
                    }
                    boolean inTree = DirectoryRepository.sameRoot(repository, treeModel.getRepository());
                    return inTree
                            ? treeModel.getCurrent().getHostingInfo()
                            : null;
                },
                workspace.getRepositoryList(),
                new LocationListener(this),
                repository -> {
                    GraphLogModel treeModel = this.treeModel.getNodeCache();
                    if (treeModel == null) {
                        return null;
                    }
                    boolean inTree = DirectoryRepository.sameRoot(repository, treeModel.getRepository());
                    return inTree
                            ? treeModel.getCurrent().getRefFilter()
                            : null;
                },
                clientBusyState);
        // Lets the registry notify the tree about model changes.
        this.treeModel.setTreeListener(repositoryTree);
        final ObservableHandler selectionHandler = new ObservableHandler();
        // The handler bridges the ref tree's selection to the commit graph view.
        ObservableFilter.connect(selectionHandler, commitSelection);
        final CompositeProvider commitViewController = new CompositeProvider(
                commitResultQueryFactory,
                bitbucketResultQueryFactory,
                bitbucketServerResultQueryFactory,
                githubResultQueryFactory,
                gitLabResultQueryFactory
        );
        // The three true flags and one false flag passed to BranchTreeBuilder are forwarded
        // unchanged; the same composite provider supplies both the builder and the table.
        commitTable = RefTree.create(
                workspace.createRefContext(nodeSource),
                selectionHandler,
                new BranchTreeBuilder(
                        true,
                        true,
                        true,
                        false,
                        commitViewController),
                false,
                commitViewController,
                logController,
                new RevealColorProvider(this, logState),
                workspace.getRepositoryList());
        // A full reload refreshes both the ref table and the repository tree, while an ordinary
        // change (next listener) refreshes only the ref table.
        logState.addReloadListener(given -> {
            commitTable.refresh();
            repositoryTree.refresh();
        });
        logState.addListener(given -> commitTable.refresh());
        commitTable.addListener(new EntryMapNotifier(this, logState));

        // Stays empty when the integration is disabled, so the pull-request refresher then has no
        // handlers to query.
        final List handlers = new ArrayList<>();
        if (hostingProviderIntegrationEnabled) {
            handlers.add(bitbucketResultQueryFactory);
            handlers.add(bitbucketServerResultQueryFactory);
            handlers.add(githubResultQueryFactory);
            handlers.add(gitLabResultQueryFactory);
        }
        selectionModel = new PullRequestRefresher(
                handlers,
                workspace,
                commitTable,
                logController,
                clientFactory,
                true,
                dialogParent);
        // All four populators share the same refresher instance, so a refresh started from any of
        // them updates one common state.
        bitbucketMenuPopulator.setCurrentPage(selectionModel);
        bitbucketServerMenuPopulator.setCurrentPage(selectionModel);
        githubMenuPopulator.setCurrentPage(selectionModel);
        gitlabMenuPopulator.setCurrentPage(selectionModel);
        // The sync item is added to the ref table's toolbar only while the refresher is applicable
        // or has a refresh pending, as decided in installToolbarContributor.
        selectionAction = new PullRequestSyncItem(selectionModel, getShell());
        commentsPanel = new CommitTable(
                workspace.getStatusSink().getSettings("log.comments"),
                commitListModel,
                workspace.getDateFormatSource(),
                logController,
                logState,
                filterModel,
                workspace.getTaskContext(),
                dialogParent);
        contextMenu.setEventBus(logModel.getActions());
        nodeSelector = new CommitDetailsView(
                commitListModel,
                commitListModel,
                logModel.getActions(),
                workspace.getDateFormatSource().getOptions(),
                workspace.getAvatarProvider(),
                this,
                workspace.getPool(),
                workspace.getTaskContext(),
                dialogParent);
        changesPanel = new CommitListPanel(
                treeModel,
                workspace.createCompareEditorSettings(),
                workspace.getChangesSettings(),
                filterModel,
                clientFactory,
                workspace.getFileActions(),
                workspace.getPaneHost(),
                commitListModel,
                workspace.getDateFormatSource(),
                busyState,
                nodeSource,
                dialogParent);
        // Connects the comments table to the changes panel.
        commentsPanel.setFilter(changesPanel);
        refreshTask = new ProjectToolMenuBuilder(this, workspace.getToolsManager());
        settingsListener = new SettingsListener2(this);
        overviewModel = new ViewModelFactory(this);
        statusIcons = new NullSelectionListener(dialogParent);
        colorScheme = new PushedCommitGuard(dialogParent);
        viewOptions = new FileOpener(this);
        toolbarController = new RepositoryContext3(this, workspace.getCoreContext(), ViewTarget.log);
        dropHandler = new RefreshRequester(this, workspace);

        // With no root the title falls into updateTitle's last branch: application path, version
        // and license expiration.
        updateTitle((File) null, null, null);
        ensureInitialized();

        contextMenu.setFilter(new BranchSelectionListener(this));

        // Toggling the index setting forces the graph controller to refresh.
        treeSelection.addListener(given -> logController.refresh());
        // Runs on every registry change. Example: the setting is enabled, the active model's graph
        // source has 0 nodes and a row is selected; then isSelectedModelGraphDrawn stays false and
        // the controller refreshes. With 5 nodes and the setting on, it becomes true and no
        // refresh happens.
        this.treeModel.postChange(model -> {
            logState.refresh();
            LogModel activeModel = this.treeModel.getActiveRepository();
            AbstractGraph activeLogModel =
                    activeModel != null
                            ? activeModel.getGraph().getSource()
                            : null;
            boolean isSelectedModelGraphDrawn =
                    false;
            if (activeLogModel != null) {
                isSelectedModelGraphDrawn =
                        activeLogModel.getNodeCount() > 0;
                if (isSelectedModelGraphDrawn) {
                    isSelectedModelGraphDrawn =
                            treeSelection.isEnabled();
                }
            }
            if (logState.getSelection() != null && treeSelection.isEnabled() && !isSelectedModelGraphDrawn) {
                logController.refresh();
            }

            // Without a file selection the callback ends here, so updateHighlights is not reached
            // on that change.
            final RevisionRange refPair = filterModel.getFileSelection();
            if (refPair == null) {
                return;
            }
            final RevisionTarget valueOfRef = refPair.getFrom();
            // Working tree and index contents can change without a new commit, so only those
            // selections are reloaded.
            if (valueOfRef == RevisionTarget.WORKING_TREE || valueOfRef == RevisionTarget.INDEX) {
                filterModel.refreshSelection();
            }
            updateHighlights();
        });

        // Installs background fetching over the workspace's repositories with the refresh task as
        // queue.
        BackgroundFetch.install(workspace.getRepositories(), workspace.getRepositoryList(), clientFactory, workspace.getRepositoryOptions().getRepositoryFlags(), workspace.getSettingsManager());
    }

    /**
     * The view icon mirrors the busy runner, switching to BUSY while it has work.
     */
    @Override
    public ViewIcon getIcon() {
        return busyState.isBusy()
                ? ViewIcon.BUSY
                : ViewIcon.IDLE;
    }

    @Override
    public @NotNull EdtHolder getEdtHolder() {
        return nodeSource;
    }

    /**
     * Builds the panes in order and wires their selection and drag-and-drop listeners; it assigns
     * toolbar and contentPanel, which later setup steps rely on.
     */
    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        // The returned control is this outlined wrapper, not the original parent.
        parent = WidgetFactory.createOutlinedComposite(parent);
        final DialogParent dialogParent = getDialogParent();

        // The layout panel reads the root layout settings and is docked with the suppression
        // store.
        MainReviewSettings reviewSettings = context.getUiServices().getGitLogRootLayout();
        toolbar = new GraphLayoutPanel2(false, parent, reviewSettings);
        toolbar.bindDockable(context.getSuppressionStore(), dialogParent);
        toolbar.addComponent(commitTable.createTab("branches", listState));
        toolbar.addComponent(logModel.createGraph(listState));
        toolbar.addComponent(createRepositoriesPane(listState));
        toolbar.addComponent(nodeSelector.createDetails(listState, toolbar));
        toolbar.addComponent(filterModel.createViewer(listState));
        toolbar.addComponent(commentsPanel.createCommentsPanel(listState));
        toolbar.addComponent(outputPanel.createView("output", listState));
        toolbar.addComponent(toolbarModel.createTab(filterModel.getSelectedFiles(), graphBuilder, context.getEventBus(), listState, getDialogParent()));
        toolbar.addComponent(changesPanel.createPanel("changes", listState));

        // The content panel is created only after all panes exist, because it combines the log
        // state, ref table, comments, changes, file list and repository tree.
        contentPanel = new RepositoryNode(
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
        repositoryTree.reload();
        GitLogGraph logState = logModel.getState();
        nodeSelector.setCommitTable(logState);
        // A selection in the graph is mapped by selectNodes into the details view and the file
        // list.
        logState.addSelectionListener((LogStateCallback) () -> selectNodes(logState.getSelection(), false));
        // Binds the changes panel to the content panel, the status listener list and the
        // wait-cursor manager.
        changesPanel.bindListeners(contentPanel, fileStatusModel.getListenerList(), columnConfig);
        commitListModel.setFilter(new TaskChangeHandler(this, logState));
        // The move/squash handler is used only by the drag-and-drop handler built next.
        MoveSquashHandler diffController = new MoveSquashHandler(
                clientFactory,
                clientEnvironment,
                colorScheme,
                statusIcons,
                dialogParent);

        logState.setDropListener(
                new LogDragAndDropHandler(
                        contentPanel,
                        treeModel,
                        this,
                        repositoryHandler,
                        context.getRefSettings(),
                        clientEnvironment,
                        diffController,
                        context.getSuppressionStore(),
                        logState.getControl()));

        // The ref table is reloaded after the drop listener is set and before the selection is
        // initialized.
        commitTable.reload();
        ToolbarRefresher.install(repositoryTree, context.getRepositoryList(), context.getRepositories());
        logState.initSelection();
        final NotificationPanelFactory updateStatus = new NotificationPanelFactory(iconProvider, gitLogCommand);

        LayoutBuilder builder = LayoutBuilder.create(parent);
        builder.withoutMargins();
        // Extra spacing is added only on macOS; elsewhere the layout has no margins and default
        // spacing.
        if (Platform2.isMac()) {
            builder.withSpacing();
        }
        // The panel fills the space; the notification strip and summary bar take only horizontal
        // space below it.
        builder.add(toolbar.getControl(), builder.fillBoth(), 0);
        builder.add((Control) updateStatus.createControlFactory().createObject(parent), builder.fillHorizontal(), 0, false, false, true, true);
        builder.add(fileStatusModel.createSummaryBar(updateStatus, parent), builder.fillHorizontalBottom(), 0);

        // Whenever the context changes, the status bar counts are reset using the selection size
        // and the commit message controller gets the current root selection.
        contentPanel.addContextListener(() -> {
            fileStatusModel.updateCounts(0, contentPanel.getSelection().size());
            toolbarModel.setRoot(contentPanel.getSelection(true));
        });
        return parent;
    }

    /**
     * Needs layoutModel, so findResizableShell must have run before this.
     */
    @Override
    protected void onCreate(@NotNull Shell shell) {
        context.getCommitLogMenus().runWithTools(layoutModel.getMainRegistry(), refreshTask, this);
        layoutModel.syncKeyStrokes();
    }

    @Override
    protected Control createButtonBar(@NotNull Shell shell) {
        // Stores the toolbar factory so initShell and refreshToolbar can fill it.
        shellHolder = ToolbarFactory.forShell(shell);
        return shellHolder.getControl();
    }

    @Override
    public void notifySelection(boolean scrollTo, @NotNull Collection commits, boolean selectFirst, @Nullable File repositoryRoot) {
        final LogModel activeModel = treeModel.getActiveRepository();
        if (repositoryRoot != null
                && (activeModel == null
                || !activeModel.getRepository().getDirectory().equals(repositoryRoot))) {
            final LogModel model =
                    treeModel.findRepository(repositoryRoot);
            if (model != null) {
                if (refreshOpenModels.getValue()) {
                    model.updateModels(commits, model.getOptions());
                    if (scrollTo) {
                        model.markNeedsRefresh(
                                true,
                                Collections.emptyList());
                    }
                } else {
                    model.markNeedsRefresh(
                            scrollTo,
                            commits);
                }
            }
            return;
        }
        // With no active repository there is nothing to select.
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
    public @NotNull TaskQueue getTaskQueue() {
        return clientFactory;
    }

    @Override
    public @NotNull SuppressionStore getSuppressionStore() {
        return context.getSuppressionStore();
    }

    @Override
    public @NotNull Settings getSettings() {
        return context.getUiServices().getStore();
    }

    @Override
    public @NotNull Display getDisplay() {
        return getShell().getDisplay();
    }

    @Override
    public @NotNull DialogParent getDialogParent() {
        return getRepository();
    }

    @Nullable
    public RepositoryRoot getSelectedCommit() {
        GraphLogModel modelHolder = logModel.getLogController().getCurrent();
        if (modelHolder == null) {
            return null;
        }
        BranchNode model = modelHolder.getCurrent();
        return model.getRepository();
    }

    /**
     * Builds the ContextBinder with all collaborators and then installs menus, toolbar
     * contributions and the repository tree's selection handling; it assigns layoutModel and reads
     * toolbar and contentPanel from createContent.
     */
    @Override
    protected void findResizableShell(Shell shell) {
        ReviewDatabaseSync selectionContext =
                new ReviewDatabaseSync(
                        contextMenu,
                        this);
        // Changes are reported both to the review database sync and to the pull-request refresher.
        final CompositeChangeListener became =
                new CompositeChangeListener(
                        selectionContext,
                        selectionModel);
        // Compare actions use the scope's compare launcher plus the workspace's compare and date
        // options; they are shared by ContextBinder and the file list's actions.
        final FileCompareActions starterContext =
                new FileCompareActions(
                        clientEnvironment.getCompareLauncher(),
                        context.getRepositoryOptions().getCompareOptions(),
                        context.getDateFormatSource().getOptions(),
                        getDialogParent(),
                        clientFactory,
                        clientFactory,
                        nodeSource);
        layoutModel =
                new ContextBinder(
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
                        context,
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
                        toolbarModel.getHistory());
        // Key strokes are synced right after the binder exists; onCreate syncs them again.
        layoutModel.syncKeyStrokes();
        // Tree menu actions are turned into session tasks bound to this window and the content
        // panel.
        final ToolActionFactory3 selector =
                action -> createSessionTask(action);
        repositoryTree.onEvent(
                new MoveToMenu(
                        layoutModel.getDerivedRegistry(),
                        context.getToolsManager(),
                        true,
                        selector,
                        contentPanel,
                        context.getRepositories(),
                        getDialogParent()));

        // Must follow ContextBinder creation because the menus come from its auxiliary registry.
        setupCommitTableMenus();
        layoutModel.refreshState();
        installToolbarContributor();
        // The refresher reports changes through RefreshChangeHandler back into this window.
        selectionModel.process(new RefreshChangeHandler(this));

        tabState.build(RecentMenuBuilder.create(layoutModel.getMainRegistry(), toolbarController));
        layoutModel.attachCommitHandler(changesPanel);
        layoutModel.registerFrom(outputPanel);

        GitLogGraph logState = logModel.getState();
        // Double-clicking in the graph runs the checkout action from the main registry.
        logState.setDefaultAction(layoutModel.getMainRegistry().get(ActionIds.checkout));
        logState.applySelection(layoutModel.createContextMenu(contentPanel, commitListModel, layoutModel.getMainRegistry(), this, context));

        // Each repository action id is looked up in the derived registry and added to the tree's
        // actions.
        for (ActionId descriptor : (Set<ActionId>) MenuFactory.getRepositoryActionIds()) {
            repositoryTree.applyFilter(layoutModel.getDerivedRegistry().get(descriptor));
        }
        repositoryTree.selectMatching(new SelectionUpdater(this), true);
        // Example: the user selects a location whose model belongs to the same repository as the
        // active model; the listener returns without change. A location without a model, a node
        // without a repository or no node at all resets the selection; otherwise the matching
        // model is activated.
        repositoryTree.addSelectionListener((SelectionListener3) () -> {
            if (refreshing) {
                return;
            }
            RepositoryTreeNode node = repositoryTree.getSelectedNode();
            if (node == null) {
                resetSelection();
                return;
            }
            FileBacked path = node.getRepository();
            if (path == null) {
                resetSelection();
                return;
            }
            if (node.getRepository() == null) {
                resetSelection();
                return;
            }
            LogModel currentModel = this.treeModel.getActiveRepository();
            // The nearest repository node above holds the window's models as its user object;
            // the selected node's repository is the model node of its location.
            RepositoryTreeNode repositoryNode = Checks.notNull(node.getRootNode());
            ModelRegistry2 repositoryModel =
                    (ModelRegistry2) Checks.notNull(repositoryNode.getUserObject());
            ModelNode branchKey =
                    (ModelNode) path;
            // The selected node's repository object is cast to ModelNode so its key can look up
            // the log model in the root's registry.
            LogModel matchingModel = repositoryModel.getModel(branchKey.getKey());
            if (currentModel != null
                    && matchingModel != null
                    && matchingModel.getRepository().equals(currentModel.getRepository())) {
                return;
            }
            if (matchingModel == null) {
                resetSelection();
                return;
            }
            activateModel(repositoryModel, null, matchingModel, null);
        });
        // Registers the content panel with the workspace repositories; onDisposed unregisters it.
        contentPanel.register(context.getRepositories());
        // File list actions are initialized last, once the binder, compare actions and session
        // selector exist.
        filterModel.initActions(layoutModel, context.getToolsManager(), this, contentPanel, clientEnvironment.getCompareViewFactory(), context.getRepositoryIndexes(), starterContext, selector);
        commentsPanel.init();
    }

    @Override
    protected void initShell(@NotNull Shell shell) {
        super.initShell(shell);
        toolbar.selectDefaultTab();
        shellHolder.setMenu(
                ToolbarMenu.createToolbarMenu(
                        ActionIds.customize,
                        layoutModel.getMainRegistry(),
                        shell));
        refreshToolbar();
        context.getEventBus().addListener("settings.accelerators", settingsListener);
        context.getEventBus().addListener("settings.log.toolbar.git", settingsListener);
        context.getEventBus().addListener("settings.preferences.textcomponents", changesPanel);
        context.getEventBus().addListener("settings.preferences.tools", settingsListener);
    }

    @Override
    protected void onDisposed() {
        layoutModel.c();
        doRefresh();
        context.getEventBus().removeListener(settingsListener);
        context.getEventBus().removeListener(changesPanel);
        logModel.dispose();
        repositoryTree.closeAll();
        filterModel.refreshTable();
        changesPanel.dispose();
        selectionModel.dispose();
        contentPanel.unregister(context.getRepositories());
        super.onDisposed();

        busyState.flush();

        context.getTaskRunners().onClosed(busyState);

        // The notification group created in the constructor is released last.
        gitLogCommand.dispose();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public @NotNull Set getMissingRepositories() {
        return repositoryTree.getOpenRepositories();
    }

    @Override
    public void markMissing(@NotNull Set repositories, boolean userRequest) {
        // The returned set holds the repositories that are newly missing; the removal dialog
        // appears only for a user request that found at least one.
        Set<Repository> newlyMissing = repositoryTree.openRepositories(repositories);
        if (userRequest && newlyMissing.size() > 0) {
            showRemoveMissingDialog(newlyMissing, context.getRepositories(), this);
        }
    }

    @Override
    protected void closeOrExit(boolean fromMenuAction) {
        // The open repositories are stored before closing, so they are reopened at the next start.
        context.getRepositories().setReopenAtStartup(repositoryTree.getOpenRepositories());
        super.closeOrExit(fromMenuAction);
    }

    @Override
    public void removeMissing(@NotNull Set repositories) {
        repositoryTree.closeRepositories(repositories);
    }

    @Override
    public void doRefresh() {
        toolbar.reload();
        treeModel.refreshAll();
    }

    @Override
    public boolean isIdle() {
        return !busyState.isBusy();
    }

    @Override
    public boolean select(@NotNull WindowFrame frame) {
        return false;
    }

    /** The window can be closed as long as it is not disposed yet. */
    @Override
    public boolean isOpen() {
        return !isDisposed();
    }

    @Override
    public RepositoryStateTracker getRepositoryTracker() {
        return contentPanel;
    }

    /**
     * Must be called on the SWT thread. Example: a reference for /a/b/sub whose parent is /a/b
     * gives paths [/a/b, /a/b/sub] after reversing; if /a/b is a known repository it is opened
     * with the full reference cached as the path to reveal. If no path matches any known
     * repository, a warning is shown.
     */
    public void openRepository(@NotNull ModelKey reference, @Nullable TextSource2 commit, @NotNull ResultPair location) {
        UiThread.checkSwtThread();
        openRequest = new OpenRequest(
                reference,
                commit,
                location);
        final List<File> paths = new ArrayList<>();
        ModelKey repoPosition =
                reference;
        while (repoPosition != null) {
            paths.add(repoPosition.getDirectory());
            repoPosition = repoPosition.getParent();
        }
        // Reversed so the outermost directory is tried first and the enclosing repository wins
        // over nested ones.
        Collections.reverse(paths);
        for (final File path : paths) {
            for (final Repository repository : (Set<Repository>) context.getRepositories().getRepositories()) {
                if (path.equals(repository.getAbsoluteDirectory())) {
                    repositoryTree.setCachedPath(reference);
                    repositoryTree.openRepositories(
                            Collections.singleton(repository));
                    return;
                }
            }
        }
        Dialogs.showWarningAsync(
                "Log",
                "Unknown repository '" + reference.getDirectory() + "'",
                "You have tried to open a repository which is not known to NorteRex.",
                false,
                getDialogParent());
    }

    /**
     * Activates the model for a location, scheduling its creation first if needed, and then
     * reveals the requested commit on the busy runner.
     */
    public void openRepositoryNode(@NotNull ModelKey location, @NotNull ResultPair options) {
        ModelRegistry2 repositoryModel =
                treeModel.findModel(location.getRepositoryDirectory());
        if (repositoryModel == null) {
            return;
        }
        // A registry found for one directory but reporting another is treated as an inconsistency;
        // the exception message lists both sides.
        if (!repositoryModel.getDirectory().equals(location.getRepositoryDirectory())) {
            throw new RegistrationException(repositoryModel.getRoot()
                    + "\n"
                    + repositoryModel.getActiveRepo()
                    + "\n"
                    + location.getRepositoryDirectory()
                    + "\n"
                    + location
                    + "\n"
                    + location.getRepositoryDirectory());
        }
        final LogModel logModel =
                repositoryModel.getModel(location);
        // No model exists yet: an open task with notify set is scheduled, so its completion
        // activates the model whether or not the tree selection matches.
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

        final NodeKey nodeKey =
                options.getTarget();
        final Pathed nodePath =
                options.getHead();
        // With neither a target node nor a head path there is nothing to reveal after activation.
        if (nodeKey == null
                && nodePath == null) {
            return;
        }
        this.logModel.refreshGraph();
        busyState.schedule(
                (progress, result) -> {
                    GraphLogModel modelHolder;
                    LogRefs logModelModel;
                    // The graph and its state are read together under the registry's lock so the
                    // pair belongs to the same model snapshot.
                    synchronized (treeModel) {
                        modelHolder = logModel.getGraph();
                        logModelModel = logModel.getGraphState();
                    }
                    BranchNode model = modelHolder.getCurrent();
                    final RefIndex nodeCache =
                            logModelModel.createState(model);
                    // Here logModel is the local LogModel; the field is reached through
                    // this.logModel in the returned callback.
                    TextSource2 selectedCommit =
                            nodeKey != null
                                    ? nodeCache.getKey(nodeKey)
                                    : null;
                    // The client environment is closed after resolving; a given head path takes
                    // precedence over the node key.
                    try (ClientEnvironment clientEnvironment =
                                 clientFactory.createClientEnvironment(
                                         model.getRoot())) {
                        if (nodePath != null) {
                            selectedCommit =
                                    clientEnvironment
                                            .getGitRepo()
                                            .requireResolve(nodePath);
                        } else if (selectedCommit == null) {
                            // Nothing to select
                            return null;
                        }
                        if (selectedCommit == null) {
                            return null;
                        }
                        final TextSource2 finalSelectedCommit =
                                selectedCommit;
                        // The task returns a callback that reveals the commit with RevealMode.SET;
                        // a null result means no follow-up, and a NorteRexException becomes an
                        // error dialog callback.
                        return dialog ->
                                this.logModel.getActions().accept(
                                        new Revelation(
                                                finalSelectedCommit,
                                                nodeKey,
                                                RevealMode.SET));
                    } catch (NorteRexException e) {
                        return dialog -> ErrorDialogs.showError(e, false, dialog);
                    }
                });
    }

    public FileOpener getViewOptions() {
        return viewOptions;
    }

    public RepositoryContext2 createTreeAdapter() {
        return new WindowContext(this);
    }

    /**
     * Returns true if any open tree node holds a registry whose directory equals the location's
     * repository directory; nodes without a registry are skipped.
     */
    public boolean containsRepository(ModelKey location) {
        for (final RepositoryTreeNode repositoryNode :
                (Set<RepositoryTreeNode>) repositoryTree.getOpenNodes()) {
            ModelRegistry2 repositoryModel =
                    (ModelRegistry2) repositoryNode.getUserObject();
            if (repositoryModel == null
                    || !Objects.equals(
                    repositoryModel.getDirectory(),
                    location.getRepositoryDirectory())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the graph table, ref and file selections, the changes panel, command output and
     * pull-request caches after reloading the layout panel.
     */
    void refreshViews() {
        toolbar.reload();
        logModel.getState().clearTable();
        commitTable.clearSelection();
        filterModel.clearSelection();
        changesPanel.clearFile();
        outputPanel.clearOutput();
        selectionModel.clearCaches();
    }

    /**
     * Clears the active registry before the views, so the cleared views are not refilled from a
     * stale model.
     */
    private void resetSelection() {
        treeModel.setActiveModel((ModelRegistry2) null);
        refreshViews();
    }

    @NotNull
    LogInitTask createOpenTask(@NotNull ModelRegistry2 repositoryModel, @NotNull ModelKey location, @Nullable TextSource2 revision, @NotNull ResultPair options, boolean notify) {
        // Precondition: the repository model must already know this location, otherwise
        // Checks.check fails before the task is built.
        Checks.check(repositoryModel.isInDirectory(location));
        final LogInitTask task = new LogInitTask(
                repositoryModel,
                location,
                revision,
                options,
                fetchService,
                repositoryProvider,
                EntryKind.DIRECTORY,
                diffCache,
                viewModel -> new LogUpdater(
                        viewModel,
                        treeSelection),
                context.getSettings(location.getRepository()).getLogOptions(),
                treeSelection,
                clientEnvironment.getTrackingSettings(),
                logModel.getLogController(),
                dropHandler,
                revisionCache.createReporter(),
                CommitFilterSpec.DEFAULT,
                (model, location1, logModel, selection, error) -> {
                    final TreeMonitor treeMonitor =
                            repositoryTree.getTreeWidget();
                    // A model closed in the tree while loading is dropped with a debug message.
                    if (!repositoryTree.getOpenObjects().contains(model)) {
                        LOG.debug("Cancelling initialization of obsolete tree model '" + model.getRoot() + "'");
                        return;
                    }
                    // The flag and the batched tree update keep the tree's selection listener from
                    // reacting to the changes below; both are restored in finally, including on
                    // the early returns.
                    refreshing = true;
                    treeMonitor.beginUpdate();
                    try {
                        // A failed load removes the location's models before the registry is
                        // registered.
                        if (logModel == null) {
                            model.removeModels(location1);
                        }
                        if (!treeModel.getModels().contains(model)) {
                            treeModel.registerModel(model);
                        }
                        // On failure with an existing directory the registry is made active with
                        // full refresh and the callback ends without activateModel; if the
                        // directory is gone, a warning shows the error's message or a generic
                        // question.
                        if (logModel == null) {
                            if (location1.getRepositoryDirectory().exists()) {
                                model.setFullRefresh(true);
                                treeModel.setActiveModel(model);
                                return;
                            }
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
                    final RepositoryTreeNode selected = repositoryTree.getSelectedNode();
                    // Activates when nothing is selected in the tree, when the selected node holds
                    // this registry, or when the caller asked to notify.
                    if (repositoryTree.getSelectedNodes().isEmpty()
                            || (selected != null && selected.getUserObject() == model)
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

    /**
     * Makes the model current in its registry and in the window, then updates the title, ref
     * table, graph data, file filter and head, and finally applies any pending selection and
     * reveal.
     */
    private void activateModel(@NotNull ModelRegistry2 repositoryModel, @Nullable TextSource2 commit, @NotNull LogModel model, @Nullable Revelation nodeChange) {
        ModelKey location =
                model.getRepository();
        GraphLogModel modelHolder = model.getGraph();
        BranchNode selectedModel = modelHolder.getCurrent();
        LogRefs logModelModel = model.getGraphState();
        FlagOptions repositoryFlags = selectedModel.getRemoteInfo().getWorkTreeInfo();

        // The tree update is batched so activation and revealing the node appear as one change;
        // endUpdate runs even if activation throws.
        repositoryTree.getTreeWidget().beginUpdate();
        try {
            repositoryModel.activate(model);
            treeModel.setActiveModel(repositoryModel);

            final RepositoryTreeNode repositoryNode = repositoryTree.findNode(model);
            if (repositoryNode != null) {
                repositoryTree.revealNode(repositoryNode);
            }
        } finally {
            repositoryTree.getTreeWidget().endUpdate();
        }

        final RepositoryRoot repository = location.getRepository();
        updateTitle(
                repository.getDirectory(),
                modelHolder.getRepositoryRef(),
                (commit != null) && !commit.equals(selectedModel.getHead())
                        ? commit : null);
        commitTable.select(
                repository,
                repositoryFlags != null,
                true);
        commitSelection.setData(modelHolder, logModelModel);
        final RepositorySettings3 snapshot = context.getSnapshot(repository);
        // The file filter comes from the per-repository settings snapshot.
        filterModel.applyUpdate(snapshot.getLogSettings().getFileFilterConfiguration());
        logModel.getLogController().refresh();
        filterModel.refreshSelection();
        treeSelection.isEnabled();
        logModel.getState().setHead(modelHolder.getCurrent().getHead());
        refreshTask.rebuild();

        final BlockSplit selectedNodes =
                model.takeRefreshState();
        // Example: a graph source not yet loaded selects everything through ScanFilter.ALL; a
        // loaded one uses the set from the taken refresh state, whose first element supplies the
        // scroll flag.
        final Set repositoriesToOpen =
                !model.getGraph().getSource().isLoaded()
                        ? Collections.singleton(ScanFilter.ALL)
                        : (Set) selectedNodes.getSecond();
        selectCommits(
                model,
                (Boolean) selectedNodes.getFirst(),
                repositoriesToOpen,
                false);
        // The reveal runs asynchronously through asyncExecUnless keyed on this window, after the
        // model's state has been applied.
        if (nodeChange != null) {
            final Revelation finalNodeChange = nodeChange;
            UiThread.asyncExecUnless(() -> logModel.getActions().accept(finalNodeChange), this);
        }
    }

    /**
     * Wraps a tool action into a session task bound to this window, the repository indexes and the
     * content panel.
     */
    ContextAction createSessionTask(@NotNull EditorSetting reviewAction) {
        return SessionTask.create(
                reviewAction,
                this,
                context.getRepositoryIndexes(),
                contentPanel);
    }

    /**
     * Installs the ref table's context actions from the auxiliary registry plus two double-click
     * and two click action pairs, then adds every action registered there.
     */
    private void setupCommitTableMenus() {
        final ActionLookup contextMenuId = layoutModel.getAuxRegistry();
        commitTable.setActions(layoutModel.createPanel(contentPanel, this), contextMenuId);
        final DescriptorProvider descriptorProvider = new DescriptorProvider(this);
        commitTable.addDoubleClickAction(
                ActionIds.stashApply,
                ActionIds.checkout,
                contextMenuId,
                descriptorProvider);
        commitTable.addClickAction(
                ActionIds.stashDrop,
                ActionIds.branchDelete,
                contextMenuId,
                descriptorProvider);
        commitTable.addAll(layoutModel.collectRegistered(contextMenuId));
    }

    /**
     * Defers the ref table reload to the UI thread through asyncExecUnless keyed on the table.
     */
    final void refreshCommitTableLater() {
        UiThread.asyncExecUnless(() -> commitTable.reload(), commitTable);
    }

    private void selectCommits(@NotNull LogModel model, boolean scrollTo, @NotNull Collection commits, boolean selectFirst) {
        // Scrolling is done by an asynchronous ModelRefreshJob. Without scrolling the commits
        // are selected directly, and an empty collection changes nothing.
        if (scrollTo) {
            clientFactory.schedule(
                    new ModelRefreshJob(
                            this,
                            model,
                            selectFirst,
                            commits));
            return;
        }
        if (commits.size() > 0) {
            model.updateModels(
                    commits,
                    model.getOptions());
        }
    }

    /**
     * Builds the repositories tab with id "repositories" and title "Repositories".
     */
    private PageTab createRepositoriesPane(FocusTracker repository) {
        return new PageTab(
                this,
                "repositories",
                "Repositories",
                repository);
    }

    /**
     * One row always succeeds because selectSingleNode returns true in every case; two rows
     * succeed when they form a valid range; zero rows, three or more, or a failed range clear both
     * views.
     */
    private void selectNodes(List nodes, boolean b) {
        if (nodes.size() == 1
                && selectSingleNode(
                (LogCommitRow) nodes.get(0),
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
     * Only commit rows fill the details view; index and working-tree rows clear it, while the file
     * list shows the row's changes in every case.
     */
    private boolean selectSingleNode(LogCommitRow singleSelection, boolean b) {
        RevisionRange refPair =
                toRefPair(singleSelection);
        if (refPair.getFrom() instanceof CommitRevisionTarget) {
            nodeSelector.setInput(singleSelection, b);
        } else {
            nodeSelector.setInput(null, b);
        }
        filterModel.setSelection(refPair, Collections.emptyList());

        return true;
    }

    /**
     * Example: rows with ranks 5 and 2, neither the index, give start = the rank-2 row and end =
     * the rank-5 row. An index row is always the start; the same row picked twice counts as one
     * row.
     */
    private boolean selectTwoNodes(List nodes, boolean b) {
        if (treeModel.getNodeCache() == null) {
            // No nodes added to model yet
            return false;
        }
        LogCommitRow first = (LogCommitRow) nodes.get(0);
        LogCommitRow second = (LogCommitRow) nodes.get(1);
        if (first == second) {
            return selectSingleNode(first, b);
        }

        // Map 2 commits to a range of commits
        nodeSelector.setInput(null, b);
        final RevisionRange firstRefPair = toRefPair(first);
        final RevisionRange secondRefPair = toRefPair(second);
        final RevisionTarget firstRef = firstRefPair.getFrom();
        final RevisionTarget secondRef = secondRefPair.getFrom();
        if (firstRef == RevisionTarget.WORKING_TREE || secondRef == RevisionTarget.WORKING_TREE) {
            // No ranges with working tree
            return false;
        }

        final RevisionTarget start;
        final RevisionTarget end;
        if (firstRef == RevisionTarget.INDEX) {
            start = firstRef;
            end = secondRef;
        } else if (secondRef == RevisionTarget.INDEX) {
            start = secondRef;
            end = firstRef;
        } else if (first.getRank() < second.getRank()) {
            start = firstRef;
            end = secondRef;
        } else {
            start = secondRef;
            end = firstRef;
        }

        final RevisionRange startEndRefPair = new RevisionRange(start, end);
        filterModel.setSelection(startEndRefPair, Collections.emptyList());
        return true;
    }

    private void clearNodeSelection(boolean b) {
        nodeSelector.setInput(null, b);
        filterModel.clearSelection();
    }

    /**
     * Example: a root whose status is a repository root with no commit gives name and path,
     * application path, version and license expiration; a sub-location with commit abc gives "name
     * - Log for rel@short", where short comes from ShortSha.
     */
    private void updateTitle(@Nullable File root, @Nullable UnixPath rootStatus, @Nullable TextSource2 commit) {
        StringBuilder title = new StringBuilder();
        if (root != null && rootStatus != null) {
            boolean isValidRepository = rootStatus.isRoot();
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
                title.append(rootStatus.toRelativeString());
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

        final String repositoryBaseName = root.getName();
        for (File rootPath : repositories) {
            if (rootPath.equals(root)) {
                continue;
            }
            if (Objects.equals(repositoryBaseName, rootPath.getName())) {
                final String pathDisplay = Checks.notNull(displayVariablePath);
                final String title = withPath ? "[" + pathDisplay + "]" : pathDisplay;
                return title;
            }
        }

        final String title = withPath ? repositoryBaseName + " - [" + displayVariablePath + "]" : repositoryBaseName;
        return title;
    }

    /**
     * Updates which views are visible, then fills the toolbar with the key bindings filtered
     * through the main registry.
     */
    final void refreshToolbar() {
        overviewModel.updateVisibility();
        layoutModel.getKeys().addFiltered(shellHolder, layoutModel.getMainRegistry());
    }

    /**
     * Adds the pull-request sync item before the ref table's own items, but only while the
     * refresher is applicable or a refresh is pending.
     */
    final void installToolbarContributor() {
        commitTable.layoutWith((ToolbarContentBuilder) builder -> {
            boolean selectionEmpty = !selectionModel.isApplicable() && !selectionModel.isRefreshPending();
            if (!selectionEmpty) {
                builder.addItem(selectionAction);
            }
            commitTable.apply(builder);
        });
    }

    final void updateHighlights() {
        final FileActions progress = context.getRepositoryList();
        // The repository list's state (uncommitted changes, ahead/behind) follows the log's
        // models. With refreshOpenModels on, every complete model in every repository reports,
        // not just the active one.
        if (refreshOpenModels.getValue()) {
            for (ModelRegistry2 repositoryModel : (Collection<ModelRegistry2>) this.treeModel.getModels()) {
                for (LogModel model : repositoryModel.getModels()) {
                    StatusModel logModel =
                            model.getModel();
                    RepositoryModel todoHighlights =
                            logModel.getIndexModel();
                    if (todoHighlights != null
                            && logModel.isComplete()) {
                        RepositoryStateUpdater.notifyStatus(todoHighlights, progress);
                    }
                }
            }
        }

        // Besides the status, the active model's branch tracking info is reported for the
        // registry's directory.
        final ModelRegistry2 repositoryModel =
                this.treeModel.getActiveModel();
        if (repositoryModel == null) {
            // No selection
            return;
        }
        final LogModel model =
                repositoryModel.getActiveModel();
        if (model != null) {
            BranchTrackingState productInfo =
                    model.getGraph().getCurrent().getHostingInfo();
            RepositoryStateUpdater.notifyTrackingState(
                    repositoryModel.getDirectory(),
                    productInfo,
                    progress);
            StatusModel logModel =
                    model.getModel();
            RepositoryModel todoHighlights =
                    logModel.getIndexModel();
            if (todoHighlights != null && logModel.isComplete()) {
                RepositoryStateUpdater.notifyStatus(todoHighlights, progress);
            }
        }
        // The selected location may differ from the active model, so its state is reported
        // separately.
        final LogModel openedModel =
                repositoryModel.getModel(repositoryModel.getActiveRepo());
        if (openedModel != null) {
            StatusModel openedLogModel =
                    openedModel.getModel();
            RepositoryModel openedHighlights =
                    openedLogModel.getIndexModel();
            if (openedLogModel.isComplete()
                    && openedHighlights != null) {
                RepositoryStateUpdater.notifyStatus(openedHighlights, progress);
            }
        }
    }

    @NotNull
    private static RevisionRange toRefPair(@NotNull LogCommitRow node) {
        final RevisionRange refPair;
        final FileConflictInfo info = node.getRef();
        if (info != null) {
            final WtScope changeScope = info.getFile();
            if (changeScope == WtScope.workingTree) {
                refPair = new RevisionRange(
                        RevisionTarget.WORKING_TREE,
                        null);
            } else if (changeScope == WtScope.index) {
                refPair = new RevisionRange(
                        RevisionTarget.INDEX,
                        null);
            } else {
                throw new RegistrationException();
            }
        } else {
            final RevisionTarget ref = RevisionTarget.fromCommit(Checks.notNull(node.getCommit()));
            refPair = new RevisionRange(
                    ref,
                    null);
        }
        return refPair;
    }

    @Override
    public @NotNull CommandHost getCommandHost() {
        return getTaskQueue();
    }

    @Override
    public @Nullable RepositoryRoot getRoot() {
        return getSelectedCommit();
    }
}
