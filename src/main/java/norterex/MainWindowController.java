/*
 * Wires the actions of the Mercurial log window into the action context. The constructor registers
 * item actions for window control, refresh, filtering, the commit table, layout views and history
 * operations. It then builds an ActionMap from those actions and adds extra handlers to it. The
 * menu and toolbar specs created later read the same actions through requireActions, and the ref
 * tree model adds its own actions through a callback.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class MainWindowController extends ActionContext4
{
	/**
	 * Static, so one refresh registry is shared by all controller instances.
	 */
	private static final RefreshRegistry registry = new RefreshRegistry();
	private final ToolBarStructure toolBarStructure;
	private final ActionMap actionMap;
	private final CommitLogMenus commitLogMenus;

	public MainWindowController(@NotNull CommitSelectionModel selection, AbstractWindow window, RefTreePanel refTreePanel, @NotNull FilterBar filterBar, RepositoryViewContext viewContext, MercurialViewContext mercurialContext, @NotNull CommitTableView commitTable,
	  @NotNull RefreshListener refreshListener, @NotNull GraphLayoutPanel layoutPanel, @NotNull CommandOutputManager outputManager, @NotNull LogTreeModel logTreeModel, @NotNull ToggleAction4 toggleAction, ToolMenuBuilder toolMenuBuilder, RefTreeModel refTreeModel)
	{
		// Java requires this call first, so viewContext is dereferenced before any argument check
		// runs.
		super(viewContext.getCommitLogMenus().getModel(), registry, viewContext.getKeyStrokeMapping());

		// Only the parameters marked @NotNull are checked; the number in each message is the
		// parameter's zero-based position, for example "3" for filterBar.
		if (selection == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		if (filterBar == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		}

		if (commitTable == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"6"}));
		}

		if (refreshListener == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"7"}));
		}

		if (layoutPanel == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"8"}));
		}

		if (outputManager == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"9"}));
		}

		if (logTreeModel == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"10"}));
		}

		if (toggleAction == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"11"}));
		}

		// The display is taken from the window's shell for the copy actions below.
		final Display display = window.getShell().getDisplay();

		this.commitLogMenus = viewContext.getCommitLogMenus();

		this.toolBarStructure = viewContext.getToolBarStructure();
		final DialogParent dialogParent = mercurialContext.getDialogParent();
		final CommitLogMenus menus = viewContext.getCommitLogMenus();
		// The find action gets the current actions, the menu label provider and the tool menu
		// builder through an ExtraItemsProvider.
		addItemAction(FindCommandAction.FIND_ACTION, new FindCommandAction(
		  new ExtraItemsProvider(getActions(), menus.getLabelProvider(), toolMenuBuilder),
		  viewContext.getRepositoryStatus(),
		  dialogParent));
		// Toolbar customization uses the "settings.log.toolbar.hg" key, the same key
		// SettingsChangeListener watches to refresh the toolbar.
		addItemAction(CustomizeActionBase.CUSTOMIZE_ID, new AcceleratorTask(
		  toolBarStructure,

		  "settings.log.toolbar.hg",
		  getUpdater(),
		  requireActions(),
		  menus.getModel(),
		  menus.getMenus(),
		  viewContext.getCommitList().getStatusSource(),
		  viewContext.getEventBus(),
		  dialogParent
		));

		addItemAction(ActionIds.windowClose, window.getCloseAction());

		// Full screen is registered only where the window class reports support for it.
		if (AbstractWindow.fullScreenSupported)
		{
			addItemAction(AbstractWindow.fullScreenKey, window.getFullScreenAction());
		}

		addItemAction(AbstractWindow.maximizeKey, window.getMaximizeAction());
		addItemAction(AbstractWindow.minimizeKey, window.getMinimizeAction());

		// Exit is added on every platform except Mac.
		if (!Platform2.isMac())
		{
			addItemAction(ActionIds.exit, new CloseFrameAction(viewContext.getFrameContext().getFrameManager()));
		}

		addItemAction(ActionIds.refresh, new RefreshCommitsAction(selection, refreshListener));
		addItemAction(ActionIds.openWorkingTree, new ShowMainTask(selection, viewContext.getFileOpenListener(), false));

		addItemAction(ActionIds.changePhase, new SetPhaseHandler(selection, mercurialContext));
		addItemAction(ActionIds.copyCommitMessage, CopyActionBase.createCopyNameAction(selection, display));
		addItemAction(ActionIds.copyCommitId, CopyActionBase.createCopyRevisionAction(selection, display));
		//filter
		addItemAction(ActionIds.filterCommits, filterBar.getFilter());

		//commit table
		commitTable.bindNavigation(getActions(), getContext());
		commitTable.bindToggles("hg.log.compactChanges", viewContext.getSettings(), getActions(), getContext());
		commitTable.bindOptionActions(getActions(), getContext());
		commitTable.bindContextActions(dialogParent, getActions(), getContext());

		addItemAction(ActionIds.annotate, new CompareAction(selection, viewContext.getLogSink(), mercurialContext.getSettings(), mercurialContext.getEdtHolder()));

		//window
		addItemAction(ActionIds.viewToolBar, toggleAction);
		// The layout actions switch between the "main" and "review" perspectives, restore or hide
		// views, and address the graph, details, files, output and changes views by name.
		addItemAction(ActionIds.windowLayoutSetMain, layoutPanel.perspectiveItem("main"));
		addItemAction(ActionIds.windowLayoutSetReview, layoutPanel.perspectiveItem("review"));
		addItemAction(ActionIds.windowMaximizeRestore, layoutPanel.restoreAction());
		addItemAction(ActionIds.windowHideView, layoutPanel.saveAction());
		addItemAction(ActionIds.windowCommits, layoutPanel.namedAction("graph"));
		addItemAction(ActionIds.windowCommitMessage, layoutPanel.namedAction("details"));
		addItemAction(ActionIds.windowFiles, layoutPanel.namedAction("files"));
		addItemAction(ActionIds.windowOutput, layoutPanel.namedAction("output"));
		addItemAction(ActionIds.windowChanges, layoutPanel.namedAction("changes"));

		// Each history operation gets its own action bound to the selection and the Mercurial
		// context; reset is served by MoveBookmarkAction and revert by BackoutAction.
		addItemAction(ActionIds.checkout, new SwitchHandler(selection, mercurialContext));
		addItemAction(ActionIds.branchClose, new CloseBranchAction(selection, mercurialContext));
		addItemAction(ActionIds.branchAddTag, new TagAddAction(selection, mercurialContext));
		addItemAction(ActionIds.merge, new MergeCommitAction(selection, mercurialContext));
		addItemAction(ActionIds.cherryPick, new CherryPickAction(selection, mercurialContext));
		addItemAction(ActionIds.revert, new BackoutAction(selection, mercurialContext));
		addItemAction(ActionIds.rebaseHeadTo, new RebaseAction(selection, mercurialContext, logTreeModel));
		addItemAction(ActionIds.rebaseToHead, new RebaseToHeadAction(selection, mercurialContext, logTreeModel));
		addItemAction(ActionIds.reset, new MoveBookmarkAction(selection, mercurialContext));

		addItemAction(ActionIds.clearOutput, outputManager.getOutputAction());

		addItemAction(ActionIds.stripCommit, new StripCommitAction(selection, mercurialContext));

		// The map is built from the actions registered so far, and it must exist before
		// registerHandler runs because that method writes into it.
		this.actionMap = new ActionMap(requireActions());

		// Handlers for checkout, branchClose and merge go into the map under the same IDs as the
		// item actions above: a separate SwitchHandler instance for checkout, and different
		// classes for the other two.
		registerHandler(ActionIds.checkout, new SwitchHandler(selection, mercurialContext));
		registerHandler(ActionIds.branchClose, new CloseBranchHeadsHandler(selection, mercurialContext));
		registerHandler(ActionIds.merge, new MergeBookmarkHandler(selection, mercurialContext));

		// The ref tree model registers its own actions through this callback, which casts each
		// pair to ActionId and UiAction.
		refTreeModel.init((actionId, action) -> addItemAction((ActionId) actionId, (UiAction) action), getActions());
	}

	/**
	 * Exposes the handler map built in the constructor.
	 */
	public ActionLookup getActionLookup()
	{
		return actionMap;
	}

	/**
	 * Each call builds a fresh spec over the current actions; createContextMenu and
	 * createGlobalMenu do the same.
	 */
	@NotNull
	public MenuPopulator createToolbar()
	{
		final MainToolbarSpec spec = new MainToolbarSpec(this, requireActions());

		if (spec == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return spec;
	}

	@NotNull
	public MenuPopulator createContextMenu()
	{
		final ContextMenuSpec spec = new ContextMenuSpec(this, requireActions());

		if (spec == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return spec;
	}

	/**
	 * Lets the commit log menus attach their handler to the given table using this controller's
	 * actions.
	 */
	public void registerProvider(CommitTableView commitTable)
	{
		commitLogMenus.attachCommitHandler(commitTable, requireActions());
	}

	/**
	 * The output toolbar holds only the clear-output action; the manager applies it together with
	 * the current actions.
	 */
	public void contributeTo(CommandOutputManager outputManager)
	{
		final ToolBarStructure structure = new ToolBarStructure();
		structure.addAction(ActionIds.clearOutput);
		outputManager.applyState(structure, requireActions());
	}

	/**
	 * Returns the toolbar structure taken from the view context, which ToolbarSource reads as its
	 * toggle model.
	 */
	public ToolBarStructure getToolbarModel()
	{
		return toolBarStructure;
	}

	@NotNull
	public ListUpdater createGlobalMenu()
	{
		final GlobalMenuSpec spec = new GlobalMenuSpec(this);
		if (spec == null)
		{
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}

		return spec;
	}

	/**
	 * Registers into actionMap under the superclass context; called only from the constructor,
	 * after the map exists.
	 */
	private void registerHandler(@NotNull ActionId actionId, @NotNull UiAction action)
	{
		if (actionId == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		}

		if (action == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
		}

		actionMap.register(actionId, action, context);
	}


}
