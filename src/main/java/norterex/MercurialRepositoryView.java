/*
 * Panel for one Mercurial project window, set up in three stages. The constructor builds the
 * models, refresh queue, task runner, output manager and repository facade; buildPanel creates the
 * tab folder, file tree and selection controller; showIn then builds the handler registry and
 * hangs its actions on the toolbars, tree, branch view and outgoing view. fileTree,
 * changeController, tabFolder and registry are assigned only in those later stages, so most
 * methods need buildPanel, and the handler getters need showIn, to have run first. Closing goes
 * through setBusy and closeView, while deactivate cancels jobs, unregisters the open repositories
 * and saves the view filter.
 */
package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MercurialRepositoryView extends ProjectPanel implements Marker, ItemSource4
{
    /**
     * Package-visible so the repositories tab can reach the application toolbar provider through
     * it.
     */
    final RepositoryServices hgContext;
    private final StatusRefresher refreshQueue;
    final LocalChangeFilter pathHistory;
    private final KeyStrokeSynchronizer toolbarProvider;
    private final NotificationGroup projectResource;
    /**
     * Status model built from the date-time format and the shell; the disposable guard restarts
     * its refresh whenever the guard's onFinished runs.
     */
    final SelectionStatus repositoryModel;
    /**
     * Shared listener list: it carries the cache writer added in the constructor, is given to the
     * revision cache, changes view and repository controller, and deactivate removes the open
     * repositories from it.
     */
    private final ListenerList listeners;
    private final RevisionCache statusTracker;
    final ControlShellTask fileWatcher;
    private final TaskRunner3 jobMonitor;
    private final MercurialViewContextImpl treeProvider;
    private final CommandOutputManager hgClient;
    private final MoveCommitTreeModel outgoingChanges;
    private final ChangesViewModel changesView;
    private final RefTreeModel branchesView;
    private final RepositoryFacade repositoryActions;
    private final RepositoryRefresher updateScheduler;
    private final WaitCursorManager queue;
    /**
     * tabFolder, changeController, fileTree and stateCache stay null until buildPanel assigns
     * them, and registry until showIn does.
     */
    private MercurialPanel tabFolder;
    private MercurialHandlerRegistry registry;
    HgRepositorySelection changeController;
    RepositoryTreeTable fileTree;
    private RepositoryController stateCache;
    ToolbarFactory toolbar;
    private ToolBarStructure toolbarLayout;
    /**
     * Set by the repositories tab when it creates its extra control; showIn builds into it, so
     * that control must exist before showIn.
     */
    ToolbarFactory toolbarHost;
    final RefreshCommand2 actionController;

    public MercurialRepositoryView(RepositoryServices hgContext, IndexedProject project, KeyStrokeSynchronizer toolbarProvider) {
        super(false, project);
        this.hgContext = hgContext;
        this.toolbarProvider = toolbarProvider;
        AppServices appViews = hgContext.getRepositoryContext();
        HgSettingsProvider context = appViews.getContext();
        this.pathHistory = LocalChangeFilter.create();
        // The view options start as a copy of the saved Hg view filter; deactivate copies them back.
        this.pathHistory.getRepository().copyFrom(appViews.getRepositoryTree().getHgViewFileFilter());
        // The "hg-project" notification group holds the notice shown by refresh2 and is disposed
        // in start.
        this.projectResource = hgContext.getSessionHolder().getNotificationManager().createGroup("hg-project");
        this.repositoryModel = new SelectionStatus(context.getDateFormatSettings().getDateTimeFormat(), project.getShell());
        // The guard wraps repositoryModel as its progress monitor and is passed twice to the task
        // runner below.
        MercurialDisposableGuard guard = new MercurialDisposableGuard(this, this.repositoryModel);
        // fileWatcher must exist before the lookup, which takes its shell source.
        this.fileWatcher = new ControlShellTask(project, this.getDialogParent());
        RepositoryLookup lookup = new RepositoryLookup(hgContext, this.fileWatcher.asShellSource());
        this.listeners = new ListenerList();
        ActiveTracker tracker = new ActiveTracker(this.repositoryModel, Arrays.asList(RefreshManager2.label));
        // The queue's name joins "Refresh-" with the project index, e.g. "Refresh-2" for index 2.
        this.refreshQueue = new StatusRefresher("Refresh-" + project.getIndex(), tracker, lookup, hgContext.getSessionState(), this.getDialogParent(), hgContext.getTaskContext());
        this.statusTracker = new RevisionCache(this, this.listeners, hgContext.getTaskContext(), lookup);
        // The cache writer is registered on the shared list with the settings services and the
        // revision cache.
        this.listeners.add(new CacheWriter(appViews.getSettingsServices(), this.statusTracker));
        this.hgClient = new CommandOutputManager(hgContext.getSettings(), hgContext.getRepositoryStatus());
        this.queue = new WaitCursorManager();
        // Wait cursors apply to the project shell; the handle from begin(3) goes to the wait-state
        // listener, which also gets the guard.
        this.queue.addControl(project.getShell());
        WaitCursorHandle cursor = this.queue.begin(3);
        this.jobMonitor = new TaskRunner3(guard, guard, this.fileWatcher);
        this.jobMonitor.addListener(new MercurialWaitStateListener(this, guard, cursor));
        // The scheduler ties the refresh queue to the task runner, working-set holder, activity
        // state and HgRepository.hgDir; deactivate unregisters repositories from it.
        this.updateScheduler = new RepositoryRefresher(this.refreshQueue, this.jobMonitor, hgContext.getWorkingSetHolder(), hgContext.getRepositoryContext().getContext().getActivityState(), HgRepository.hgDir);
        // The view is passed twice, filling two separate parameters of ViewFactory2.
        this.actionController = new ViewFactory2(this, this.hgClient, this.fileWatcher, this.refreshQueue, this.jobMonitor, this, this.updateScheduler, context.getLifecycle(), hgContext);
        this.treeProvider = new MercurialViewContextImpl(this, null);
        this.outgoingChanges = new MoveCommitTreeModel(this.statusTracker, hgContext.getDateFormatSource(), this.treeProvider, hgContext.getSettings(), this.queue);
        this.changesView = new ChangesViewModel(this.getRepositoryContext().getContext().getMergeSettings().getCompareSettings(), hgContext.getStatusProvider(), this.listeners, hgContext.getFileTracker());
        this.branchesView = RefTreeModel.create(new BranchTreeModel(lookup, hgContext.getDateFormatSource(), hgContext.getTaskContext(), this.fileWatcher, hgContext.getSettings(), hgContext.getEventBus()), null, false, true, true);
        // The facade over lookup, services and refresh queue supplies the tree's label renderer
        // and content provider, and the working sets used by handlers.
        this.repositoryActions = new RepositoryFacade(lookup, hgContext, this.refreshQueue);
    }

    /**
     * @return dialog parent
     */
    @NotNull
    public DialogParent getDialogParent() {
      // Also called from the constructor, so the project must already supply its repository there;
      // a null one throws IllegalStateException.
      DialogParent r = project.getRepository();
      if (r == null)
          throw new IllegalStateException(String.format("@NotNull method must not return null"));
      return r;
    }

    @Override
    @NotNull
    public Set getSelectedItems() {
        // Reads the file tree's expanded peers, so it needs buildPanel to have created fileTree.
        Set nodes = this.fileTree.getExpandedPeers();
        if (nodes == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return nodes;
        }
    }

    @Override
    public void setSelectedItemsWithFlag(@NotNull Set nodes, boolean remember) {
        if (nodes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // wasEmpty is taken before retainAll narrows selected to the nodes also in the new
            // set. Example: selected {A, B}, nodes {C}: the intersection is empty, so output is
            // cleared, and wasEmpty is false, so the branches view is not shown.
            Set selected = this.getSelectedItems();
            boolean wasEmpty = selected.isEmpty();
            selected.retainAll(nodes);
            if (selected.isEmpty()) {
                this.hgClient.clearOutput();
            }

            Set added = this.fileTree.findNodes(nodes);
            if (wasEmpty) {
                this.branchesView.show();
            }

            // The missing-repository dialog runs only when remember is set and findNodes returned
            // at least one node.
            if (remember && added.size() > 0) {
                MissingRepositoryAction.showRemoveMissingDialog(added, this.getRepositoryContext().getRepositories(), project);
            }
        }
    }

    @Override
    public void select(@NotNull Set nodes) {
        if (nodes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.getSelectedItems().equals(nodes)) {
            this.deactivate();
        } else {
            this.fileTree.setExpandedPeers(nodes);
        }
    }

    @Override
    @NotNull
    public List getItems() {
        List nodes = this.fileTree.getTree().getOpenObjects();
        if (nodes == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return nodes;
        }
    }

    @Override
    public boolean isIdle() {
        // Idle means the task runner reports no busy state; getLayout and setBusy rely on this.
        return !this.jobMonitor.isBusy();
    }
    
	@Override
	public FrameManager getFrameManager() {
		return project.getFrameManager();
	}
  
	@Override
	public void refresh() {
		project.close();
	}
  
	@Override
	public boolean isOpen() {
		return !project.isDisposed();
	}
  
	@Override
	public boolean select(@NotNull WindowFrame frame) {
		if (frame == null)
        	throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      
		// Identity comparison: only the very frame object this view lives in is reported as
		// selected.
		return frame == project;
	}

    /**
     * create dialog panel
     */
    @NotNull
    public Composite buildPanel(@NotNull Composite composite) {
        if (composite == null) {
        	throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Composite composite1 = WidgetFactory.createOutlinedComposite(composite);
        FocusTracker focusTracker = new FocusTracker();
        SaveableState repositoryTree = this.hgContext.getRepositoryContext().getRepositoryTree();
        // The tab folder starts from the saved Hg project layout; the four components added next
        // use the names "changes", "branches", "outgoing" and "output" that the registry's window
        // actions look up.
        this.tabFolder = new MercurialPanel(composite1, repositoryTree.getHgProjectLayout());
        this.tabFolder.bindDockable(this.hgContext.getRepositoryContext().getSuppressionStore(), this.getDialogParent());
        this.tabFolder.addComponent(this.changesView.createPanel("changes", focusTracker));
        this.tabFolder.addComponent(this.branchesView.createTab("branches", focusTracker));
        this.tabFolder.addComponent(this.outgoingChanges.createJournal("outgoing", focusTracker));
        this.tabFolder.addComponent(this.hgClient.createView("output", focusTracker));
        // stateCache and fileTree are created before the two tabs, whose controls use the file
        // tree.
        this.stateCache = new RepositoryController(this.listeners, this.updateScheduler, this.refreshQueue, this.hgContext.getRepositoryModel(), this.hgContext.getCommandQueue());
        FileActions notifier = this.getRepositoryContext().getSettingsServices();
        this.fileTree = new RepositoryTreeTable(new RefLabelRenderer(this.repositoryActions, notifier), this.pathHistory, this.getRepositoryContext().getRepositories(), this.stateCache, notifier, false, this.repositoryActions.getContentProvider());
        // The method names are swapped: createFilesTab returns the repositories tab and
        // createDirectoriesTab returns the files tab.
        // The files tab goes first: it makes the filter handler that the repositories tab sets.
        this.tabFolder.addComponent(this.createDirectoriesTab(focusTracker));
        this.tabFolder.addComponent(this.createFilesTab(focusTracker));
        // The model reset and the filter come only after both tabs have added their controls.
        this.fileTree.resetModel();
        this.fileTree.setFilter(this.getRepositoryContext().getToolBarProvider().getFilterConfiguration());
        // changesView.init needs the finished fileTree, the facade's session factory and the
        // status model's listener list.
        this.changesView.init(this.fileTree, this.repositoryActions.getSessionFactory(), this.hgContext, this.repositoryModel.getListenerList(), this.queue);
        ToolbarRefresher.install(this.fileTree.getTree(), notifier, this.getRepositoryContext().getRepositories());
        ChangeSelectionHandler.handleSelection(this.branchesView, this.fileTree, this.listeners);
        // The selection controller combines the file tree, branches view and outgoing view; it is
        // attached to the repositories here and detached in start.
        this.changeController = new HgRepositorySelection(this.fileTree, this.branchesView, this.outgoingChanges, focusTracker);
        this.changeController.addContextListener(new ContextCountUpdater(this, focusTracker));
        this.changeController.attach(this.getRepositoryContext().getRepositories());
        // The tree's menu and the outgoing view take the controller before it registers its
        // listeners.
        this.fileTree.handleMenu(this.changeController);
        this.outgoingChanges.setSelection(this.changeController);
        this.changeController.registerListeners();
        this.layoutPanel(this.tabFolder, this.hgContext.getSessionHolder().getNotificationManager(), this.projectResource, this.repositoryModel, composite1);
        if (composite1 == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return composite1;
        }
    }
    
    @Override
    public void refresh2() {
    	// Both listeners are registered under preference keys; start removes them again by object.
    	this.tabFolder.switchPerspective("main");
    	this.hgContext.getEventBus().addListener("settings.preferences.textcomponents", this.changesView);
    	this.hgContext.getEventBus().addListener("settings.preferences.fileTableBackground", this.fileTree);
    	
    	License license = this.hgContext.getSessionHolder().getBranches().getLicense();
    	// The notice is shown only when the license is cancelled, has no maintenance and is not
    	// registered; e.g. cancelled without maintenance but registered gives false.
    	boolean showNotice = license.isCancelled() && !license.hasMaintenance() && !license.isRegistered();
    	
        (new MercurialEolNotice(this, "hg-deprecated", "18.2", "Mercurial Support Deprecated", Severity2.INFO, this.projectResource, false, 
        		this.hgContext.getSessionHolder().getNotificationManager(), showNotice)).refreshEnabled();
    }

    @Override
    public void showIn(Shell shell, UiAction uiAction, ToolMenuBuilder menuBuilder) {
        MenuFactory menuFactory = this.hgContext.getRepositoryHandle().getViewModel();
        CompareLauncher compareLauncher = new CompareLauncher(this.repositoryActions.createWorkingSet(), this.actionController);
        // Arguments follow the registry's parameter order; changeController, fileTree and
        // tabFolder come from buildPanel, so showIn needs buildPanel first.
        this.registry = new MercurialHandlerRegistry(
    		  this.changeController,
    		  menuFactory.getActionContext(),
    		  this.refreshQueue,
    		  this.hgContext,
    		  this.project.getContext(),
    		  this,
    		  this.hgContext.getStatusModel(),
    		  this.treeProvider,
    		  this.fileTree,
    		  this.getDialogParent(),
    		  this.hgClient,
    		  this.repositoryActions,
    		  compareLauncher,
    		  this.tabFolder,
    		  this.toolbarProvider,
    		  this.changesView,
    		  uiAction,
    		  this.outgoingChanges,
    		  this.pathHistory.getRepository(),
    		  this.jobMonitor,
    		  menuBuilder,
    		  this.branchesView);

        // actions is the registry's main table, available only now that registry is assigned; it
        // feeds the toolbar host, the changes filter and the output state.
        ActionLookup actions = this.getHandlers();
        this.toolbarHost.build(RecentMenuBuilder.create(actions, this.project.getContext()));
        this.changesView.setFilter(menuFactory.createToolbarBinding(actions));
        this.hgClient.applyState(menuFactory.getToolbar(), actions);
        this.changeController.refresh();
        this.toolbarLayout = this.getRepositoryContext().getToolBarProvider().getHgProjectToolBar();
        ToolRegistry toolRegistry = this.hgContext.getRepositoryContext().getToolRegistry();
        MoveToMenu moveToMenu = new MoveToMenu(
        		this.registry.getToolRegistry(),
        		toolRegistry,
        		false,
        		this,
        		this.changeController,
        		this.hgContext.getRepositoryInfo(),
        		this.getDialogParent());

        // The file tree's filters get the move-to menu and the commit detail panel, both built
        // from the registry's tables and the application tool registry.
        this.fileTree.applyFilters(moveToMenu, this.registry.createDetailPanel(toolRegistry, this));
        // Each repository action id's handler from the registry's tool registry is passed to
        // setTreeRoot; then showChanges is set silently and a smart-open action is set as root.
        for (ActionId actionId : (Set<ActionId>) MenuFactory.getRepositoryActionIds()) {
            this.fileTree.setTreeRoot(this.registry.getToolRegistry().get(actionId));
        }

        this.fileTree.setTreeRootSilently(this.registry.getToolRegistry().get(ActionIds.showChanges));
        this.fileTree.setRoot(new SmartOpenAction(this.changeController, this.repositoryActions.createWorkingSet(), this.repositoryActions.createWorkingSet(), compareLauncher, this.treeProvider));
        ActionLookup branchActions = this.registry.getMenuRegistry();
        // Branch view actions come from the registry's menu table; double click runs checkout,
        // with the current changes supplied by CurrentChangesProvider.
        this.branchesView.setActions(new ListEventHandler(this, true, true), branchActions);
        this.branchesView.addDoubleClickAction(ActionIds.checkout, branchActions, new CurrentChangesProvider(this));
        ActiveChangesProvider selectionProvider = new ActiveChangesProvider(this);
        this.branchesView.addNode(new SendPromptAction(this, selectionProvider, branchActions));
        this.branchesView.reload();
        ActionLookup outgoingActions = this.registry.getViewRegistry();
        // The outgoing view's menu and toolbar are built from the view table, whose handler is the
        // commit-message editor.
        this.outgoingChanges.addRow(menuFactory.createOutgoingMenu(outgoingActions));
        this.outgoingChanges.addRows(menuFactory.createOutgoingToolBar(outgoingActions));

        // Toolbar layout in order: directories, separator, files, output, changes, branches,
        // journal, three file view modes, separator, then the two view styles.
        ToolBarStructure structure = new ToolBarStructure();
        structure.addAction(ActionIds.windowDirectories);
        structure.addSeparator(false);
        structure.addAction(ActionIds.windowFiles);
        structure.addAction(ActionIds.windowOutput);
        structure.addAction(ActionIds.windowChanges);
        structure.addAction(ActionIds.windowBranches);
        structure.addAction(ActionIds.windowJournal);
        structure.addAction(ActionIds.filesTreeView);
        structure.addAction(ActionIds.viewRecursive);
        structure.addAction(ActionIds.filesFlatView);
        structure.addSeparator(false);
        structure.addAction(ActionIds.viewStyleIndex);
        structure.addAction(ActionIds.viewStyleWorkingTree);
        this.toolbar.applyTo(structure, actions);
    }

    /**
     * close dialog panel
     */
    @Override
    public void start() {
        // Undoes refresh2's listeners and buildPanel's attach, then deactivates while fileTree is
        // still usable, and only after that disposes the tree, changes view and notification
        // group.
        this.hgContext.getEventBus().removeListener(this.changesView);
        this.hgContext.getEventBus().removeListener(this.fileTree);
        this.changeController.detach(this.getRepositoryContext().getRepositories());
        this.deactivate();
        this.fileTree.dispose();
        this.changesView.dispose();
        this.projectResource.dispose();
    }

    @Override
    public CommandStatus getLayout() {
        // Reports RUNNING_COMMAND while the task runner is busy.
        return this.isIdle() ? CommandStatus.OK : CommandStatus.RUNNING_COMMAND;
    }

    @Override
    public void setBusy(boolean force) {
        // Closes at once when nothing is selected or no job runs; otherwise a confirmation dialog,
        // whose checkbox label is "Force " plus the close label, hands MercurialCloseTask the
        // force flag, and that task calls closeView on confirm.
        if (this.getSelectedItems().isEmpty()) {
            this.closeView(force);
            return;
        }
        if (this.isIdle()) {
            this.closeView(force);
            return;
        }
        String title = CloseLabels.getCloseLabel(force);
        new CheckboxDialog(title, "Do you really want to close now?", "Currently running background processes will be aborted!",
                "Force " + title, true, null, this.getDialogParent()).show(new MercurialCloseTask(this, force));
    }

    @Override
    public void deactivate() {
        // The tab folder reloads even when nothing is selected and the method returns early.
        this.tabFolder.reload();
        Set nodes = this.getSelectedItems();
        if (nodes.isEmpty()) {
            return;
        }
        // Jobs are cancelled before the open repositories are taken out of the listener list,
        // scheduler and refresh queue.
        this.jobMonitor.cancel();
        this.fileTree.setExpandedPeers(nodes);
        this.stateCache.refreshAll();
        for (LocalRepository repository : (List<LocalRepository>) this.fileTree.getTree().getOpenObjects()) {
            this.listeners.remove(repository);
            this.updateScheduler.unregister(repository);
            this.refreshQueue.cancelPath(repository);
        }
        this.pathHistory.getRepository().copyTo(this.getRepositoryContext().getRepositoryTree().getHgViewFileFilter());
        this.branchesView.clearSelection();
        this.hgClient.clearOutput();
    }

    @Override
    public ActionLookup getHandlers() {
        return registry.getMainRegistry();
    }

    @Override
    public Collection getActions() {
        return this.registry.collectHandlers();
    }

    @Override
    public ToolBarStructure getHost() {
        return this.toolbarLayout;
    }

	@Override
	public ContextAction createToolAction(@NotNull EditorSetting h) {
		if (h == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		
		// Each call builds a branch task on a newly created working set.
		return new BranchTask(h, this.changeController, this.treeProvider, this.repositoryActions.createWorkingSet());
	}

    @Override
    public void handleFile(File file) {
        // Only an open repository whose root directory equals file is refreshed, scanning from the
        // root at infinite depth; a file inside a repository matches nothing.
        for (LocalRepository localRepository : (List<LocalRepository>) this.fileTree.getTree().getOpenObjects()) {
            if (localRepository.getRootDir().equals(file)) {
                this.refreshQueue.refresh(localRepository, Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)));
            }
        }
    }

    /**
     * Same as handleFile but synchronous; it always returns null.
     */
    @Override
    @Nullable
    public EdtResult loadFile(File file) {
        for (LocalRepository localRepository : (List<LocalRepository>) this.fileTree.getTree().getOpenObjects()) {
            if (localRepository.getRootDir().equals(file)) {
                this.refreshQueue.refreshSync(localRepository, Collections.singleton(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY)));
            }
        }

        return null;
    }

    @Override
    public RepositoryStateTracker getSelector() {
        return this.changeController;
    }

    public MercurialViewContext getTreeProvider() {
        return this.treeProvider;
    }

    public AppServices getRepositoryContext() {
        return this.hgContext.getRepositoryContext();
    }

    /**
     * Opens a group for the source in this view's output pane; null when none can be opened.
     */
    @Nullable
    public OutputSink createOutputSink(@NotNull OutputSource source) {
        return this.hgClient.execute(source);
    }

    @Nullable
    public OutputItem findEntry(GridNode m) {
        return this.hgClient.findEntry(m);
    }

    public UiAction getFullScreenAction() {
        return this.project.getFullScreenAction();
    }

    public UiAction getMaximizeAction() {
        return this.project.getMaximizeAction();
    }

    public UiAction getMinimizeAction() {
        return this.project.getMinimizeAction();
    }

    void closeView(boolean force) {
        // The selected repositories move to the recently-used list before the project is set
        // active with force; setBusy and MercurialCloseTask both end here.
        this.getRepositoryContext().getRepositories().moveToRecentlyUsed(this.getSelectedItems());
        this.project.setActive(force);
    }

    private FocusGroupPanel createFilesTab(FocusTracker focusTracker) {
        return new MercurialRepositoriesTab(this, "directories", "Repositories", focusTracker);
    }

    private FocusGroupPanel createDirectoriesTab(FocusTracker focusTracker) {
        return new ProjectFilesTab(this, "files", "Files", focusTracker);
    }

	@Override
	@NotNull
	public Control createPanel(@NotNull Composite composite) {
		if (composite == null)
        	throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		
		// Delegates to buildPanel, so the full panel setup runs here.
		Composite result = this.buildPanel(composite);
		if (result == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		
		return result;
	}
}
