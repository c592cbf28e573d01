/*
 * Builds and runs a history window for one repository path, wiring the graph, ref tree, commit
 * details, changed files, command output and commit panels around one task runner, one refresh
 * task and one dialog parent. Setup happens in stages: the constructor creates collaborators,
 * createContent creates the tabbed panel and logTable, createButtonBar creates shellWindow, and
 * findResizableShell, reached through initShell, builds the toolbar from those pieces. loadLog
 * reads the log on the task runner and returns a callback that publishes the model under lock and
 * feeds each view. Graph selection flows through applySelection into the details and files views,
 * and onDisposed undoes the listener and repository registrations.
 */
package norterex;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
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
 * Log window for a file or sub-directory of a repository.
 */
public final class LogView2 extends DisposableFrame implements ViewActionContext, FilterableItem,
        CommitSelectionTarget, HasRepoRoot {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log");
  /**
   * Read once when the class is loaded, so changing the system property afterwards has no effect
   * on windows opened later.
   */
  private static final boolean onlyHeadProperty = new OnlyHeadProperty().getValue();
  /**
   * Guards nodeCache and logState, which the load callback writes and the two getters read.
   */
  private final Object lock = new Object();
  private final boolean onlyHead;
  /**
   * Commit ids of the last graph selection, replaced by applySelection even when updating a view
   * throws.
   */
  private final Set<Object> selectedItems = new HashSet<>();
  private final FocusTracker selection = new FocusTracker();
  final SelectionStatus status;
  private final TaskRunner3 taskRunner;
  final BusyProgress busyProgress;
  final CommitGraphView graphView;
  final RefTree refTree;
  final CommitDetailsView fileLogSelection;
  private final CommitListPanel commitListPanel;
  private final Workspace appContext;
  private final WtIndexSettings toolbarModel;
  private final RepositoryRefreshTask refreshTask;
  private final ControlShellTask controlShellTask;
  final LogView3 logView;
  private final FilesViewModel logFilesOptions;
  private final CommandOutputManager commandOutputManager;
  private final PathListener settingsListener;
  private final ToggleAction4 toggleAction;
  private final NotificationGroup notificationGroup;
  final SvnCloneManager fileCache;
  private final BranchCallback branchCallback;
  final ToolMenuBuilder toolMenuBuilder;
  private final WaitCursorManager waitCursorManager;
  private final RepositoryScope repositoryScope;
  private final PageSource pageSource;
  private final ClientEnvironmentFactory clientEnvironmentFactory;
  private final Changeset repositoryContext;
  private final ResultPair fileSelection;
  private final EntryKind logMode;
  private final RefSettings refSettings;
  private final CommandCallback3 commandCallback;
  private final PushedCommitGuard pushedCommitGuard;
  final RefreshManager refreshManager;
  /**
   * Set together with logState only when a load finishes; null until then.
   */
  private GraphLogModel nodeCache;
  private LogRefs logState;
  /**
   * Assigned on the task runner's thread inside loadLog and read by its callback to start
   * refreshing.
   */
  GitDirs gitDirs;
  /**
   * Created by createContent; findResizableShell, initShell and doRefresh use it, so they need
   * that method to have run first.
   */
  private GraphLayoutPanel2 branchesPanel;
  /**
   * Created in createContent and handed to the toolbar and action factories in findResizableShell.
   */
  RepositoryNode logTable;
  /**
   * Built in findResizableShell; onCreate, initShell, updateAccelerators, LogViewContext and
   * SettingsListener read it.
   */
  ContextBinder logToolbar;
  /**
   * Created in createButtonBar; initShell, updateAccelerators and LogViewContext read it.
   */
  ToolbarFactory shellWindow;

  public LogView2(final @NotNull Changeset repositoryContext, @NotNull ResultPair fileSelection,
                  @NotNull EntryKind logMode, @NotNull Workspace appContext) {
    super(appContext.getFrameContext().getFrameManager(), "log");
    this.repositoryContext = repositoryContext;
    this.fileSelection = fileSelection;
    this.logMode = logMode;
    this.refSettings = appContext.getRefSettings();
    this.refreshManager = new RefreshManager(this, appContext.getTaskContext(),
        appContext.getFileMonitor(), appContext.getRepositoryOptions());
    // The property only narrows File and Submodule logs: mode FILE with the property true gives
    // onlyHead true, while any other mode stays false whatever the property says.
    this.onlyHead = (logMode == EntryKind.FILE || logMode == EntryKind.SUBMODULE) && onlyHeadProperty;
    this.toolbarModel = new WtIndexSettings(appContext.getUiServices().getStore(), false);
    this.appContext = appContext;
    this.commandOutputManager = new CommandOutputManager(appContext.getUiServices().getStore(), appContext.getStatusSink());
    this.notificationGroup = appContext.getNotificationManager().createGroup("git-log");
    this.status = new SelectionStatus(appContext.getPreferences().getDateFormatSettings().getDateTimeFormat(), getShell());
    this.busyProgress = new RefreshingOperation(this, status);

    // Monitor WAIT state
    this.waitCursorManager = new WaitCursorManager();
    waitCursorManager.addControl(getShell());

    WaitCursorHandle waitCursorHandle = waitCursorManager.begin(3);
    DialogParent dialogParent = this.getDialogParent();
    this.taskRunner = new TaskRunner3(busyProgress, busyProgress, new ControlShellTask(this, dialogParent));
    this.taskRunner.addListener(new WaitStateListener(this, waitCursorHandle));
    // Paired with onClosed in onDisposed, which runs after the runner has been flushed.
    appContext.getTaskRunners().onOpened(taskRunner);
    this.controlShellTask = new ControlShellTask(this, dialogParent);
    this.refreshTask = new RepositoryRefreshTask(taskRunner, appContext, controlShellTask,
        commandOutputManager, new FileOperationFactory2(this));
    EventBus dispatcher = appContext.getEventBus();
    LogEnvironment request = new LogEnvironment(refreshTask, appContext, refSettings,
        appContext.getStatusSink(), appContext.getRepositoryCache(), dispatcher,
        appContext.getNotificationManager(), getSettings(),
        appContext.getDateFormatSource(), appContext.getTaskContext());
    this.pageSource = CommitOptions.create(request, appContext.getCommitSettings(),
        dispatcher, appContext);
    this.branchCallback = new OriginContextAdapter(this, appContext);
    this.logView = new LogView3(this, true, appContext, LookupSource.EMPTY, this, refreshTask, controlShellTask, this,
        waitCursorManager, toolbarModel, null, taskRunner, dialogParent);
    this.logFilesOptions = new FilesViewModel(this, this,
        appContext.getPool(), controlShellTask, appContext.getTaskContext(),
        appContext.getStatusSink().getSettings("git.log.files"), appContext.getUiServices().getStore(),
        LookupSource.EMPTY, appContext.getCommitSettings(), appContext.getFileViewSettings(), getShell(),
        toolbarModel, appContext.getExecutor());
    GitLogGraph logViewState = logView.getState();
    logViewState.addListener(new FileLogContentListener(this));

    GraphModel graphModel = logView.getLogController();
    this.graphView = new CommitGraphView(true, graphModel,
        RewriteHandler.DEFAULT, refSettings, request, false);
    this.graphView.addListener(new OriginChangeListener(this));

    ObservableHandler selectionHandler = new ObservableHandler();
    ObservableFilter.connect(selectionHandler, graphView);
    this.refTree = RefTree.create(appContext.createRefContext(controlShellTask),
        selectionHandler, new BranchTreeBuilder(true, false,
            false, !onlyHead, TreeHandler.NO_OP), onlyHead,
        TreeHandler.NO_OP, graphModel, new OriginColorProvider(this, logViewState),
        appContext.getRepositoryList());
    // The branch tree refreshes both on a reload and on a change of the graph state, so it follows
    // every model update.
    logViewState.addReloadListener(model -> refTree.refresh());
    logViewState.addListener(model -> refTree.refresh());
    this.fileLogSelection = new CommitDetailsView(null,
        BaseHandler.DEFAULT, logView.getActions(), appContext.getPreferences().getDateFormatSettings(),
        appContext.getAvatarProvider(), this,
        appContext.getPool(), appContext.getTaskContext(), dialogParent);

    this.commitListPanel = new CommitListPanel(this, appContext.createCompareEditorSettings(),
        appContext.getChangesSettings(), logFilesOptions, refreshTask, appContext.getFileActions(),
        appContext.getPaneHost(), null, appContext.getDateFormatSource(), taskRunner, controlShellTask, dialogParent);

    // When the scope calls back, this goes through notifySelection's anonymize branch, queuing a
    // blame reload with forceRoamingSession true and then reloading the ref tree.
    this.repositoryScope = new RepositoryScope(appContext, refreshTask, () ->
        notifySelection(true, Collections.singleton(ScanFilter.ALL), true, null));

    this.toolMenuBuilder = new OriginLineMapper(this, appContext.getToolsManager());
    this.settingsListener = new SettingsListener(this);
    this.toggleAction = new LogViewContext(this);
    this.clientEnvironmentFactory = new ClientEnvironmentFactory(appContext,
        false, dialogParent);

    ActiveTracker updateListenerGroup =
        new ActiveTracker(status, Collections.singletonList(SvnCloneManager.label));
    this.fileCache = new SvnCloneManager(refreshTask, clientEnvironmentFactory,
        new GitExecutableProvider(this, appContext, dialogParent), updateListenerGroup, refreshTask,
        appContext.getSettingsManager(), appContext.getNotificationManager(), notificationGroup,
        appContext.getTaskContext(), dialogParent);

    this.commandCallback = new NullSelectionListener(dialogParent);

    this.pushedCommitGuard = new PushedCommitGuard(dialogParent);

    ensureInitialized();
  }

  /**
   * Null until the first loadLog callback has run; read under the same lock the callback writes it
   * with.
   */
  @Override
  public @Nullable GraphLogModel getNodeCache() {
    synchronized (lock) {
      return nodeCache;
    }
  }

  @Override
  public @Nullable LogRefs getLogRefs() {
    synchronized (lock) {
      return logState;
    }
  }

  @Override
  public @Nullable StatusModel resolveRefOrNull() {
    return null;
  }

  @Override
  public @NotNull WtIndexSettings resolveRefTarget() {
    return toolbarModel;
  }

  @Override
  public boolean isMultiSelect() {
    return false;
  }

  @Override
  public @NotNull EdtHolder getEdtHolder() {
    return controlShellTask;
  }

  @Override
  protected @NotNull Control createContent(@NotNull Composite parent) {
    Composite contentComposite = WidgetFactory.createOutlinedComposite(parent);
    MainReviewSettings historyPanel = this.appContext.getUiServices().getGitLogSubtreeLayout();
    this.branchesPanel = new GraphLayoutPanel2(true, contentComposite, historyPanel);
    this.branchesPanel.bindDockable(appContext.getSuppressionStore(), getDialogParent());
    this.branchesPanel.addComponent(this.refTree.createTab("branches", this.selection));
    this.branchesPanel.addComponent(this.logView.createGraph(this.selection));
    this.branchesPanel.addComponent(this.fileLogSelection.createDetails(this.selection, this.branchesPanel));
    this.branchesPanel.addComponent(this.logFilesOptions.createViewer(this.selection));
    this.branchesPanel.addComponent(this.commandOutputManager.createView("output", this.selection));
    this.branchesPanel.addComponent(this.commitListPanel.createPanel("changes", this.selection));
    this.logTable = new RepositoryNode(this,
        this, this.selection, logView.getState(), this.refTree, null,
        this.commitListPanel, this.logFilesOptions, this.appContext.getRefSettings(), null);
    GitLogGraph logViewState = logView.getState();
    this.fileLogSelection.setCommitTable(logViewState);
    logViewState.addSelectionListener(() -> applySelection(logViewState.getSelection(), false));
    commitListPanel.bindListeners(this.logTable, this.status.getListenerList(), this.waitCursorManager);
    refTree.reload();
    logViewState.initSelection();
    NotificationPanelFactory panelFactory = new NotificationPanelFactory(appContext.getNotificationManager(),
        notificationGroup);
    GridLayoutHelper gridLayoutHelper = GridLayoutHelper.createGrid(contentComposite);
    gridLayoutHelper.addColumnGrow();
    // On macOS the grid gets a second, fixed column beside the growing one.
    if (Platform2.isMac()) {
      gridLayoutHelper.addColumnFixed();
    }
    gridLayoutHelper.place(branchesPanel.getControl(), gridLayoutHelper.addRowScaled(), 0);
    // The notification control is placed in the branches panel's row rather than in a row of its
    // own.
    gridLayoutHelper.placeWithFlags((Control) panelFactory.createControlFactory().createObject(contentComposite),
        gridLayoutHelper.lastRowIndex(), 0, false, false, true, true);
    gridLayoutHelper.place(status.createSummaryBar(panelFactory, contentComposite), gridLayoutHelper.addRowFixed(), 0);
    // The first count is always 0 and the second is the number of selected rows, e.g. three
    // selected rows give 0 and 3.
    logTable.addContextListener(() -> status.updateCounts(0, logTable.getSelection().size()));
    return contentComposite;
  }

  @Override
  protected void onCreate(@NotNull Shell shell) {
    // Needs logToolbar, which findResizableShell builds during initShell, so this must run after it.
    this.appContext.getCommitLogMenus().runWithTools(this.logToolbar.getMainRegistry(), this.toolMenuBuilder, this);
    this.logToolbar.syncKeyStrokes();
  }

  @Override
  protected Control createButtonBar(@NotNull Shell parent) {
    this.shellWindow = ToolbarFactory.forShell(parent);
    return this.shellWindow.getControl();
  }

  @Override
  public void notifySelection(boolean anonymize, @NotNull Collection filters,
                              boolean forceRoamingSession, @Nullable File root) {
    // Only a true anonymize argument has an effect: it queues a BlameReloadTask carrying
    // forceRoamingSession on the refresh task, then reloads the ref tree on the UI thread.
    if (anonymize) {
      this.refreshTask.schedule(new BlameReloadTask(this, forceRoamingSession));
      this.refreshLater();
    }
  }

  @Override
  public @NotNull TaskQueue getTaskQueue() {
    return refreshTask;
  }

  @Override
  public @NotNull SuppressionStore getSuppressionStore() {
    return appContext.getSuppressionStore();
  }

  @Override
  public @NotNull Settings getSettings() {
    return appContext.getUiServices().getStore();
  }

  @Override
  public @NotNull Display getDisplay() {
    return getShell().getDisplay();
  }

  /**
   * @return The repository of the currently loaded log, or null if no log is loaded.
   */
  public @Nullable GitRepoSnapshot getSelectedRef() {
    // Null until the controller has a current log, e.g. before the first loadLog callback has run.
    GraphLogModel log = logView.getLogController().getCurrent();
    if (log == null)
      return null;
    return log.getCurrent().getRepository();
  }

  @Override
  protected void findResizableShell(Shell shell) {
    // Prepare context handlers
    FileCompareActions extraContextHandler = new FileCompareActions(this.repositoryScope.getCompareLauncher(),
        this.appContext.getRepositoryOptions().getCompareOptions(),
        this.appContext.getPreferences().getDateFormatSettings(), this.getDialogParent(),
        this.refreshTask, this.refreshTask, this.controlShellTask);
    // Create the toolbar
    this.logToolbar = new ContextBinder(this, logTable,
        this,
        this.commitListPanel, this.taskRunner, this.logView, this.logFilesOptions,
        this.appContext, this.refreshTask, this, this, this.graphView,
        commandOutputManager, this.branchesPanel, this.toggleAction, refTree, fileCache, null, null,
        null, null, this.appContext.getRepositoryIndex(), this.branchCallback,
        extraContextHandler, this.repositoryScope, this.pageSource, this.pushedCommitGuard, this.commandCallback,
        taskRunner, this.toolbarModel, null, null, null, this.selection, this.toolMenuBuilder,
        new CommitMessageHistory(new MessageHistoryStorage()));
    this.logToolbar.syncKeyStrokes();
    // Defers to createAction so each files-view tool setting becomes an action bound to logTable.
    ToolActionFactory3 actionFactory = setting -> this.createAction(setting);

    // bindActions reads the toolbar's registries, so it has to follow the toolbar's creation.
    this.bindActions();
    this.logToolbar.refreshState();
    this.bindSelection();
    this.logToolbar.attachCommitHandler(commitListPanel);
    this.logToolbar.registerFrom(commandOutputManager);
    GitLogGraph logViewState = logView.getState();
    // Default double-click action: showChanges for FILE and SUBMODULE logs, checkout for every
    // other mode.
    logViewState.setDefaultAction(this.logToolbar
        .getMainRegistry().get(this.logMode != EntryKind.FILE && this.logMode != EntryKind.SUBMODULE ?
            ActionIds.checkout : ActionIds.showChanges));
    logViewState.applySelection(logToolbar.createContextMenu(logTable,
        null, this.logToolbar.getMainRegistry(), this, appContext));
    // Registered here and unregistered in onDisposed against the workspace's repositories.
    logTable.register(appContext.getRepositories());
    logFilesOptions.initActions(logToolbar, appContext.getToolsManager(), this, logTable,
        repositoryScope.getCompareViewFactory(), appContext.getRepositoryIndexes(), extraContextHandler, actionFactory);
  }

  @Override
  protected void initShell(@NotNull Shell shell) {
    // super.initShell builds logToolbar through findResizableShell, which every following line
    // relies on.
    super.initShell(shell);
    this.branchesPanel.selectDefaultTab();
    this.shellWindow.setMenu(ToolbarMenu.createToolbarMenu(ActionIds.customize,
        this.logToolbar.getMainRegistry(), shell));
    this.updateAccelerators();
    // settingsListener is registered for three topics and commitListPanel for one; onDisposed
    // removes each by listener object.
    this.appContext.getEventBus().addListener("settings.accelerators", this.settingsListener);
    this.appContext.getEventBus().addListener("settings.log.toolbar.git", this.settingsListener);
    this.appContext.getEventBus().addListener("settings.preferences.textcomponents", this.commitListPanel);
    this.appContext.getEventBus().addListener("settings.preferences.tools", this.settingsListener);
  }

  @Override
  protected void onDisposed() {
    // Teardown runs in order: toolbar and views first, then the superclass, then the task runner
    // is flushed and reported closed, and the notification group made in the constructor goes
    // last.
    this.logToolbar.c();

    this.doRefresh();
    this.appContext.getEventBus().removeListener(this.settingsListener);
    this.appContext.getEventBus().removeListener(this.commitListPanel);
    this.logView.refreshLog();
    this.logFilesOptions.refreshTable();
    this.commitListPanel.dispose();
    this.logTable.unregister(this.appContext.getRepositories());
    super.onDisposed();
    this.taskRunner.flush();
    this.appContext.getTaskRunners().onClosed(this.taskRunner);
    this.notificationGroup.dispose();
  }

  @Override
  public void doRefresh() {
    this.branchesPanel.reload();
  }

  public @NotNull Changeset getRepositoryContext() {
    return repositoryContext;
  }

  public void loadLog() {
    final RepositoryRoot repository = repositoryContext.getRoot();
    UnixPath filePath = repositoryContext.getRepoPath();
    final Pathed commitSpec = fileSelection.getHead();

    // Sets a provisional title at once, e.g. Main.java [proj] - Log for src/Main.java@v1 when a
    // head spec labelled v1 is given, then builds the log on the task runner.
    String title = filePath.getName() + " [" + this.getDisplayName(repository.getDirectory()) + "]";
    setTitle(title + " - Log for " + repositoryContext.getRelativePath()
        + (commitSpec != null ? "@" + commitSpec.getLabel() : ""));

    taskRunner.schedule((canceled, cancelToken) -> {
      try {
        LogOptions options;
        TextSource2 commitText;
        GraphLogModel log;
        LogRefs logRefs;
        TextSource2 selCommit;
        Revelation selectionInfo;
        // The client environment is closed when this block ends, before the graph refresh, which
        // is handed clientEnvironmentFactory instead.
        try (ClientEnvironment clientEnv =
                 this.clientEnvironmentFactory.createClientEnvironment(repository)) {
          options = new LogOptions(false, false,
              refSettings.isGroupCommitsByBranch(), null);
          // A head spec is resolved to a commit here; without one commitText stays null.
          commitText = commitSpec != null ? clientEnv.getGitRepo().resolve(commitSpec) : null;
          log = GraphLogModel.create(repository, this.onlyHead, this.logMode,
              RewriteHandler.DEFAULT, filePath, commitText, false,
              clientEnv,
              options,
              HistoryUpdater.DUMMY, cancelToken);

          logRefs = new LogRefs(this.refSettings, false, RewriteHandler.DEFAULT);
          NodeKey filter = fileSelection.getTarget();
          BranchNode current = log.getCurrent();
          RefIndex refIndex = logRefs.createState(current);
          selCommit = filter != null ? refIndex.getKey(filter) : null;
          // A resolved head spec wins over the ref key found for the target; when neither exists
          // nothing is revealed, and both cases use RevealMode.SET with the same target.
          if (commitText != null)
            selectionInfo = new Revelation(commitText, filter, RevealMode.SET);
          else if (selCommit != null)
            selectionInfo = new Revelation(selCommit, filter, RevealMode.SET);
          else
            selectionInfo = null;
          // Assigned on the task thread; the returned callback passes it to refreshManager.
          this.gitDirs = GitDirs.create(clientEnv.getGitRepo());
          logRefs.prepare(current, this.appContext.getSettings(repository).getLogOptions(), filter);
        }
        long startTime = System.currentTimeMillis();
        GraphLogModel compLog = log;
        // The inner refresh gets CancelToken.NEVER, so cancellation is left to the canceled flag
        // and token handed to runTask.
        logView.getLogController().runTask((progress, callback) -> compLog.refresh(this.clientEnvironmentFactory,
            new ExtraItemsSource(LogView2.this, logRefs, selCommit), Collections.emptyList(),
            options, TaskHandle.create(), null, TextSink.DUMMY, CancelToken.NEVER),
            1, null, canceled, cancelToken);
        long endTime = System.currentTimeMillis();
        // Reports only the refresh's wall-clock time, e.g. a start of 1000 and an end of 1450 logs
        // 450ms.
        LOG.debug(
            "Initial building of Log for " + log.getRepositoryRef() + " took " +
                (endTime - startTime) + "ms (logOnlyHead=" + log.isFlagged() +
                ")");

        Revelation finalSelectionInfo = selectionInfo;
        // Returned for the task runner to run later; the model is published here, not on the task
        // thread.
        return callback -> {
          BranchNode current2 = log.getCurrent();
          // Both fields are written inside one synchronized block that the getters share.
          synchronized (lock) {
            this.nodeCache = log;
            this.logState = logRefs;
          }
          // The @ suffix appears only when the resolved commit differs from the current head, so a
          // spec resolving to the checked-out commit leaves it out.
          setTitle(title + " - Log for " + log.getRepositoryRef().toRelativeString() +
              ((commitText != null && !commitText.equals(current2.getHead())) ?
                  "@" + ShortSha.shortenSource(commitText) : ""));
          FlagOptions flagOptions = current2.getRemoteInfo().getWorkTreeInfo();
          // The second argument is true when the current branch reports work-tree info.
          refTree.select(repository, flagOptions != null, true);
          graphView.setData(log, logRefs);
          RepositorySettings3 details = this.appContext.getSettings(repository);
          logFilesOptions.applyUpdate(details.getLogSettings().getFileFilterConfiguration());
          logView.getLogController().refresh();
          // Starts the refresh manager, built with the workspace's file monitor, on the git
          // directories found above.
          refreshManager.startRefreshing(gitDirs);
          LogView2.this.logView.getState().setHead(log.getCurrent().getRepository().getSourceInfo());
          LogView2.this.toolMenuBuilder.rebuild();
          // The reveal is queued as a separate asynchronous UI runnable with this view as the
          // guard argument, so it comes after this callback's updates.
          if (finalSelectionInfo != null) {
            UiThread.asyncExecUnless(() -> LogView2.this.logView.getActions()
                .accept(finalSelectionInfo), LogView2.this);
          }
        };
      } catch (NorteRexException e) {
        // Only NorteRexException becomes an error-dialog callback; other exceptions leave the task
        // unhandled here.
        return callback -> ErrorDialogs.showErrorLater(e, false, callback);
      }
    });
  }

  /**
   * Builds a session task for one tool setting around logTable, so createContent must have run
   * first.
   */
  ContextAction createAction(@NotNull EditorSetting setting) {
    return SessionTask.create(setting, this,
        this.appContext.getRepositoryIndexes(), this.logTable);
  }

  private void bindActions() {
    // Wires the ref tree to the toolbar's aux registry: double-click uses stashApply or checkout,
    // single click stashDrop or branchDelete, and every action registered there is added as well.
    ActionLookup localCommitActions = this.logToolbar.getAuxRegistry();
    this.refTree.setActions(this.logToolbar.createPanel(this.logTable, this),
        localCommitActions);
    SelectionProvider selectionInfo = new SelectionProvider(this);
    this.refTree.addDoubleClickAction(ActionIds.stashApply, ActionIds.checkout,
        localCommitActions, selectionInfo);
    this.refTree.addClickAction(ActionIds.stashDrop, ActionIds.branchDelete,
        localCommitActions, selectionInfo);
    this.refTree.addAll(this.logToolbar.collectRegistered(localCommitActions));
  }

  @Override
  public @NotNull DialogParent getDialogParent() {
    return getRepository();
  }

  final void refreshLater() {
    // Runs the ref tree reload through syncExecUnless, with refTree as the guard argument.
    UiThread.syncExecUnless(() ->
        this.refTree.reload(), refTree);
  }

  private void applySelection(List<LogCommitRow> selectedCommits, boolean z) {
    // One row always fills the views; two rows try a compare selection; zero, three or more rows,
    // or a two-row case that returns false, clear the details and files views.
    try {
      if (selectedCommits.size() == 1) {
        if (this.selectItem(selectedCommits.get(0), z)) {
          return;
        }
      } else if (selectedCommits.size() == 2) {
        if (this.selectTwoItems(selectedCommits, z)) {
          return;
        }
      }
      this.clearSelection(z);
    } finally {
      this.selectedItems.clear();
      this.selectedItems.addAll(LogCommitRow.collectCommitIds(selectedCommits));
    }
  }

  private boolean selectItem(LogCommitRow historyNode, boolean b) {
    // Working-tree and index rows leave the details view empty while commit rows fill it; either
    // way the files view gets the row's range and path ids, and the result is always true.
    RevisionRange scope = toRevisionRange(historyNode);
    if (scope.getFrom() instanceof CommitRevisionTarget) {
      this.fileLogSelection.setInput(historyNode, b);
    } else {
      this.fileLogSelection.setInput(null, b);
    }

    this.logFilesOptions.setSelection(scope,
        CommitRef2.getIds(historyNode.getPaths()));
    return true;
  }

  private boolean selectTwoItems(List<LogCommitRow> items, boolean b) {
    // Returns false, so the caller clears the views, before any log is loaded or when either row
    // has no commit id.
    GraphLogModel nodeCache = this.getNodeCache();
    if (nodeCache == null) {
      return false;
    } else {
      LogCommitRow leftItem = items.get(0);
      LogCommitRow rightItem = items.get(1);
      // The same row object twice behaves like a single selection.
      if (leftItem == rightItem) {
        return this.selectItem(leftItem, b);
      } else {
        // The row with the lower index is taken as olderItem, e.g. indexes 7 and 3 make the
        // index-3 row older.
        LogCommitRow olderItem = leftItem.getIndex().getIndex() < rightItem.getIndex().getIndex()
            ? leftItem : rightItem;
        LogCommitRow newerItem = leftItem.getIndex().getIndex() < rightItem.getIndex().getIndex()
            ? rightItem : leftItem;
        TextSource2 olderRevision = olderItem.getCommitId();
        TextSource2 newerRevision = newerItem.getCommitId();
        if (olderRevision != null && newerRevision != null) {
          Assertions.check(!Objects.equals(olderRevision, newerRevision));
          this.fileLogSelection.setInput(null, b);
          // The range uses the rows in list order, while the path ids come from olderItem plus the
          // current branch's head entry.
          RevisionRange fromScope = toRevisionRange(leftItem);
          RevisionRange toScope = toRevisionRange(rightItem);
          // When either end is not a commit, the files view keeps its previous input but the
          // method still returns true.
          if (fromScope.getFrom() instanceof CommitRevisionTarget && toScope.getFrom() instanceof CommitRevisionTarget) {
            this.logFilesOptions.setSelection(
                new RevisionRange(fromScope.getFrom(), toScope.getFrom()),
                CollectionUtils.concat(CommitRef2.getIds(olderItem.getPaths()),
                    Collections.singletonList(nodeCache.getCurrent().getHeadEntry()))
            );
          }
          return true;
        } else {
          return false;
        }
      }
    }
  }

  private void clearSelection(boolean b) {
    this.fileLogSelection.setInput(null, b);
    this.logFilesOptions.clearSelection();
  }

  @NotNull
  private String getDisplayName(File file) {
    PathPrefixMap pathPrefixMap = PathPrefixMap.withTilde();
    Set<File> repositories = this.appContext.getRepositoryCache().getKnownRoots();
    Repository knownRepository = this.appContext.getRepositories().findRepository(file);
    if (knownRepository != null) {
      return knownRepository.getName();
    } else {
      String sgName = file.getName();
      Iterator<File> name = repositories.iterator();
      while (name.hasNext()) {
        File jar = name.next();
        if (jar.equals(file) || !Objects.equals(sgName, jar.getName())) {
          continue;
        }
        // Another known repository has the same directory name, so show the full path instead.
        String path = pathPrefixMap.toLocalPath(file.getAbsolutePath());
        path = Assertions.checkNotNull(path);
        return path;
      }

      return sgName;
    }
  }

  final void updateAccelerators() {
    // Needs both logToolbar and shellWindow; called from initShell and again when the git log
    // toolbar setting changes.
    this.toggleAction.updateVisibility();
    this.logToolbar.getKeys().addFiltered(shellWindow, this.logToolbar.getMainRegistry());
  }

  private void bindSelection() {
    this.refTree.layoutWith((ToolbarContentBuilder) builder -> {
      this.refTree.apply(builder);
    });
  }

  private static @NotNull RevisionRange toRevisionRange(LogCommitRow node) {
    // Rows with a conflict ref map to the working tree or index, and any other scope throws
    // RegistrationException; rows without one must have a commit id. The range's second end is
    // always null.
    FileConflictInfo conflict = node.getRef();
    RevisionRange range;
    if (conflict != null) {
      WtScope conflictingFile = conflict.getFile();
      if (conflictingFile == WtScope.workingTree) {
        range = new RevisionRange(RevisionTarget.WORKING_TREE, null);
      } else {
        if (conflictingFile != WtScope.index) {
          throw new RegistrationException();
        }

        range = new RevisionRange(RevisionTarget.INDEX, null);
      }
    } else {
      RevisionTarget from = RevisionTarget.fromCommit(Assertions.checkNotNull(node.getCommitId()));
      range = new RevisionRange(from, null);
    }

    return range;
  }

  @Override
  public @NotNull CommandHost getCommandHost() {
    return this.getTaskQueue();
  }

  @Override
  public @Nullable RepositoryRoot getRoot() {
    // Null until a log is loaded, exactly as getSelectedRef is.
    return this.getSelectedRef();
  }
}
