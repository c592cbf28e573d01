/*
 * Builds the action tables of one Mercurial repository view. The constructor rejects any null
 * among its 22 collaborators, runs three bulk registrations, then binds action ids in the main
 * registry to handlers built mostly from the shared selection, view context and repository status
 * source. A few ids get a second, different handler through addToolHandler, the ref tree adds its
 * own handlers through a callback into addMainHandler, and the commit-message editor goes into the
 * view registry. The view's showIn constructs this object and later calls createDetailPanel, which
 * pairs the main registry with a given tool registry in a commit menu.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MercurialHandlerRegistry extends CommandBinder {

	public MercurialHandlerRegistry(
		@NotNull HgRepositorySelection selection,
		@NotNull ActionDecorator decorator,
		@NotNull StatusRefresher refresher,
		@NotNull RepositoryServices services,
		@NotNull RepositoryContext3 repositoryContext,
		@NotNull MercurialRepositoryView view,
		@NotNull ContextVisitor visitor,
		@NotNull MercurialViewContext viewContext,
		@NotNull RepositoryTreeTable table,
		@NotNull DialogParent owner,
		@NotNull CommandOutputManager outputManager,
		@NotNull RepositoryFacade facade,
		@NotNull CompareLauncher compareLauncher,
		@NotNull MercurialPanel panel,
		@NotNull KeyStrokeSynchronizer keyStrokes,
		@NotNull ChangesViewModel changesModel,
		@NotNull UiAction uiAction,
		@NotNull MoveCommitTreeModel commitTree,
		@NotNull ViewOptions viewOptions,
		@NotNull TaskRunner3 taskRunner,
		@NotNull ToolMenuBuilder menuBuilder,
		@NotNull RefTreeModel refTree
	) {
		// Java requires the super call first, so the base receives decorator before its check
		// runs. Each check below names the failing argument by zero-based position: a null view,
		// the sixth parameter, throws IllegalArgumentException with "Argument 5 for @NotNull
		// parameter must not be null".
		super(decorator);
		if (selection == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (decorator == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "1"));
		if (refresher == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "2"));
		if (services == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "3"));
		if (repositoryContext == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "4"));
		if (view == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "5"));
		if (visitor == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "6"));
		if (viewContext == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "7"));
		if (table == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "8"));
		if (owner == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "9"));
		if (outputManager == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "10"));
		if (facade == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "11"));
		if (compareLauncher == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "12"));
		if (panel == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "13"));
		if (keyStrokes == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "14"));
		if (changesModel == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "15"));
		if (uiAction == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "16"));
		if (commitTree == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "17"));
		if (viewOptions == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "18"));
		if (taskRunner == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "19"));
		if (menuBuilder == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "20"));
		if (refTree == null)
			throw new IllegalArgumentException(
				String.format("Argument %s for @NotNull parameter must not be null", "21"));
		// One factory, built from the facade and its repository root, is shared by the squash
		// handler and by the commit-message editor added to the view registry at the end.
		CommitPanelFactory commitPanelFactory = new CommitPanelFactory(facade, facade.getRepositoryRoot());
        // These three bulk registrations fill mainRegistry before any single binding below; the
        // first also receives the table, view, changes model and view options, and all three get
        // the session holder.
        registerPanelActions(selection, owner, table, repositoryContext, view, changesModel, services.getSessionHolder(), uiAction, viewOptions, taskRunner, services.getRepositoryHandle().getViewModel().getLabelResolver(), menuBuilder);
        registerCoreActions(this.mainRegistry, decorator, services.getSessionHolder(), owner);
        registerExtraActions(this.mainRegistry, decorator, services.getSessionHolder(), taskRunner, owner);

        AppServices appViews = view.getRepositoryContext();
        Settings repositoryState = facade.getTreeModel();
        // actionContext is the repository tree's status source; together with selection and
        // viewContext it is the input most handlers below are built from.
        RangeLookup actionContext = appViews.getRepositoryTree().getStatusSource();

        this.addMainHandler(ActionIds.fetch, new PullAction(facade, selection, viewContext, actionContext));
        this.addMainHandler(ActionIds.push, new PushEnabledHandler(facade, selection, viewContext, actionContext));
        this.addMainHandler(ActionIds.add, new HgAddAction(selection, actionContext, viewContext));
        // Commit is bound to a conflict-resolving handler that also takes the compare launcher,
        // the view and the suppression store; the facade fills two of its parameters.
        this.addMainHandler(ActionIds.commit, new ConflictResolver2(facade, selection, actionContext, viewContext, compareLauncher, facade, view, appViews.getSuppressionStore()));
        this.addMainHandler(ActionIds.delete, new HgDeleteAction(selection, viewContext, services.getTaskContext()));
        this.addMainHandler(ActionIds.discard, new DiscardChangesAction(selection, actionContext, viewContext));
        // Squash needs the outgoing commit tree, the shared commit panel factory and the date
        // format source besides the usual inputs.
        this.addMainHandler(ActionIds.squashCommits, new SquashAction(selection, viewContext, commitTree, commitPanelFactory, actionContext, services.getDateFormatSource()));
        // repositoryState is the facade's tree model; it is used only by remove here and by the
        // compact-changes toggles bound further down.
        this.addMainHandler(ActionIds.remove, new RemoveAction(selection, repositoryState, actionContext, viewContext));
        this.addMainHandler(ActionIds.rename, new RenameAction(selection, actionContext, viewContext));
        this.addMainHandler(ActionIds.resolve, new ResolveAction(selection, actionContext, viewContext));
        // The three stash ids map onto shelve handlers that need nothing beyond the selection and
        // the view context.
        this.addMainHandler(ActionIds.stashApply, new UnshelveAction(selection, viewContext));
        this.addMainHandler(ActionIds.stashDrop, new DropShelveAction(selection, viewContext));
        this.addMainHandler(ActionIds.stashSave, new ShelveAction(selection, viewContext));
        this.addMainHandler(ActionIds.branchAdd, new ForkBranchAction(selection, viewContext));
        this.addMainHandler(ActionIds.branchAddTag, new CreateTagAction(selection, viewContext));
        this.addMainHandler(ActionIds.checkout, new HgUpdateAction(selection, facade, actionContext, viewContext));
        // Cherry-pick, merge and revert each pass the facade twice, filling two separate
        // parameters of their handler.
        this.addMainHandler(ActionIds.cherryPick, new MercurialCherryPickAction(selection, facade, facade, actionContext, viewContext));
        // The main binding passes false; the same class is bound again through addToolHandler with
        // true, so the two entry points differ only by that flag.
        this.addMainHandler(ActionIds.branchClose, new MercurialCloseBranchAction(selection, viewContext, false));
        this.addMainHandler(ActionIds.branchDelete, new DeleteRefAction(facade, selection, viewContext));
        this.addMainHandler(ActionIds.merge, new MergeContinueAction(selection, facade, facade, actionContext, viewContext));
        // Both rebase ids share one class; the leading boolean chooses the direction, true for
        // rebaseHeadTo and false for rebaseToHead.
        this.addMainHandler(ActionIds.rebaseHeadTo, new MercurialRebaseAction(true, selection, facade, actionContext, viewContext));
        this.addMainHandler(ActionIds.rebaseToHead, new MercurialRebaseAction(false, selection, facade, actionContext, viewContext));
        this.addMainHandler(ActionIds.revert, new MercurialBackoutAction(selection, facade, facade, actionContext, viewContext));
        this.addMainHandler(ActionIds.annotate, new HgAnnotateAction(selection, services.getLogSink(), viewContext));
        this.addMainHandler(ActionIds.showChanges, new CompareSelectionAction(selection, compareLauncher, viewContext));
        // Both log ids come from static factories that take the context visitor instead of the
        // facade.
        this.addMainHandler(ActionIds.log, LogViewer.createLog(selection, visitor, viewContext));
        this.addMainHandler(ActionIds.logRepository, HgLogAction.create(selection, visitor, viewContext));
        // conflictSolver receives a working set newly made by createWorkingSet, whereas open
        // receives the one returned by getWorkingSet.
        this.addMainHandler(ActionIds.conflictSolver, new ConflictSolverAction(selection, facade.createWorkingSet(), viewContext));
        this.addMainHandler(ActionIds.open, new RunForEachAction(selection, facade.getWorkingSet(), viewContext));
        this.addMainHandler(ActionIds.repositoryClone, new ExportFileTask(view, selection, services.getRepositoryFactory()));
        this.addMainHandler(ActionIds.repositoryAdd, new RefreshTask(view, selection, services.getRepositoryLocator()));
        this.addMainHandler(ActionIds.clearOutput, outputManager.getOutputAction());
        // Both copy ids use RewriteCommitOperation and differ only by which factory method builds
        // the handler.
        this.addMainHandler(ActionIds.copyCommitMessage, RewriteCommitOperation.ofSquash(selection, viewContext));
        this.addMainHandler(ActionIds.copyCommitId, RewriteCommitOperation.ofFixup(selection, viewContext));
        MenuFactory menus = services.getRepositoryHandle().getViewModel();
        // Customize gets the hg project toolbar structure, the "settings.toolbar.hg" key, the
        // key-stroke synchronizer and the registry from getMainRegistry, plus the menu bar, action
        // context, event bus and dialog owner.
        this.addMainHandler(ActionIds.customize, new AcceleratorTask(appViews.getToolBarProvider().getHgProjectToolBar(), "settings.toolbar.hg", keyStrokes, this.getMainRegistry(), menus.getActionContext(), menus.getMenuBar(), actionContext, appViews.getEventBus(), owner));
        // registerPanelActions has bound repositorySelectObsolete; this is the Filter Files action, as in
        // the Git view.
        this.addMainHandler(ActionIds.filterFiles, table.getCurrentRoot());
        this.addMainHandler(ActionIds.selectCommittableFiles, new ChangedItemsFilter(selection, table));
        this.addMainHandler(ActionIds.selectDirectory, new SetReferenceAction(selection, table));
        // Toggle actions for the "hg.compactChanges" option are registered into mainRegistry by
        // the changes model, backed by the tree-model settings.
        changesModel.bindToggles("hg.compactChanges", repositoryState, this.mainRegistry, decorator);
        // Refresh pairs the selection with the status refresher that the view also uses for its
        // own queued refreshes.
        this.addMainHandler(ActionIds.refresh, new MercurialSelectionHandler(selection, refresher));
        // The perspective names "main" and "review" go to the panel; the view's refresh2 switches
        // to "main".
        this.addMainHandler(ActionIds.windowLayoutSetMain, panel.perspectiveItem("main"));
        this.addMainHandler(ActionIds.windowLayoutSetReview, panel.perspectiveItem("review"));
        // The full-screen id is bound only when the window class supports it; otherwise no handler
        // is added for it here.
        if (AbstractWindow.fullScreenSupported) {
            this.addMainHandler(AbstractWindow.fullScreenKey, view.getFullScreenAction());
        }
        // Maximize and minimize are always bound; the view takes their actions from its project
        // window.
        this.addMainHandler(AbstractWindow.maximizeKey, view.getMaximizeAction());
        this.addMainHandler(AbstractWindow.minimizeKey, view.getMinimizeAction());
        this.addMainHandler(ActionIds.windowMaximizeRestore, panel.restoreAction());
        this.addMainHandler(ActionIds.windowHideView, panel.saveAction());
        // Each window id picks a panel component by name; these names match the ones the view
        // gives its tabs in buildPanel, with windowJournal mapped to "outgoing".
        this.addMainHandler(ActionIds.windowBranches, panel.namedAction("branches"));
        this.addMainHandler(ActionIds.windowChanges, panel.namedAction("changes"));
        this.addMainHandler(ActionIds.windowDirectories, panel.namedAction("directories"));
        this.addMainHandler(ActionIds.windowFiles, panel.namedAction("files"));
        this.addMainHandler(ActionIds.windowOutput, panel.namedAction("output"));
        this.addMainHandler(ActionIds.windowJournal, panel.namedAction("outgoing"));
        // These addToolHandler bindings reuse three main ids with other handlers: switch for
        // checkout, branch merge for merge, and the close handler with its flag true.
        this.addToolHandler(ActionIds.checkout, new HgSwitchAction(selection, viewContext));
        this.addToolHandler(ActionIds.merge, new MergeBranchAction(selection, viewContext));
        this.addToolHandler(ActionIds.branchClose, new MercurialCloseBranchAction(selection, viewContext, true));
        // The ref tree registers its own handlers through this callback, which casts each pair to
        // ActionId and UiAction before addMainHandler, so a pair of other types fails with
        // ClassCastException.
        refTree.init((actionId, action) -> this.addMainHandler((ActionId) actionId, (UiAction) action), this.mainRegistry);
        // The commit-message editor is the handler placed in the view registry here; the view
        // later builds its outgoing menu and toolbar from getViewRegistry.
        this.viewRegistry.add(new EditCommitMessageAction(selection, viewContext, commitTree, commitPanelFactory, actionContext));
    }

	/**
	 * Called by the view's showIn with the application's tool registry; the returned menu combines
	 * that registry with the main one and the view.
	 */
	@NotNull
	public CommitMenu createDetailPanel(ToolRegistry toolRegistry, MercurialRepositoryView view) {
		CommitMenu menu = new CommitMenu(getMainRegistry(), toolRegistry, view);
		if (menu == null)
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return menu;
	}
}
