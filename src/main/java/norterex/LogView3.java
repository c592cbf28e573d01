/*
 * Assembles a log pane. From the workspace's ref settings it builds a graph filter, graph and
 * branch stylers, the GitLogGraph state and the GraphModel controller that drives it.
 * addNodeActions registers reveal and coloring actions for a repository node, bindActions turns
 * their ids into a toolbar and options-menu layout, and relayout builds that layout. Reloads,
 * refreshes, working-tree scans and disposal are forwarded to the controller. The tree and tabs
 * fields are not assigned in this class, so they must be set before refreshGraph, getTreeView or
 * relayout are called.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogView3
{
	final GitLogGraph logState;
	final GraphModel logController;
	private final GraphConsumer rowSource;
	private final WtIndexSettings settingsProvider;
	final GraphFilter graphSource;
	private final RefResolver treeSource;
	final WaitCursorManager statusSource;

	final RevealAction2 actions;
	final AncestorColorizer selectionModel;
	final RefEdgeCollector filterModel;

	FilterBar tree;
	ToolbarFactory tabs;
	/**
	 * Set by bindActions and consumed by relayout, so bindActions must run first.
	 */
	private ToolbarContentBuilder layoutBuilder;
	Control control;

	public LogView3(
			@NotNull LogRefProvider refProvider,
			boolean enabled,
			com.miratra.norterex.Workspace workspace,
			@NotNull LookupSource lookupSource,
			@NotNull HasRepoRoot repositoryContext,
			@NotNull EnvironmentFactory environmentFactory,
			@NotNull ControlShellTask shellTask,
			@NotNull RefResolver treeSource,
			WaitCursorManager statusSource,
			WtIndexSettings settingsProvider,
			@Nullable LogMarker initialRevelation,
			TaskContext taskContext,
			DialogParent dialogParentSupplier)
	{
		this.treeSource = treeSource;
		this.statusSource = statusSource;
		this.settingsProvider = settingsProvider;
		RefSettings refsProvider = workspace.getRefSettings();
		EventBus eventBus = workspace.getEventBus();

		FilterState filterState = refsProvider.getFilterConfiguration();
		graphSource = new GraphFilter(filterState);
		// Kept as a field because addNodeActions reuses it for the default coloring; the branch
		// styler differs only in using BranchColorizer instead of GraphLaneLayout.
		rowSource = new FilterColorStyler(treeSource, new HighlightPushableStyler(new GraphLaneLayout(new GraphColors3()), true));
		FilterColorStyler branchStyler = new FilterColorStyler(treeSource, new HighlightPushableStyler(new BranchColorizer(new GraphColors3()), true));
		logState = new GitLogGraph(enabled, workspace.getDateFormatSource(), lookupSource, repositoryContext, refProvider, rowSource, branchStyler, workspace.getUiServices().getStore());
		logController = new GraphModel(refProvider, settingsProvider, graphSource, logState, refsProvider, initialRevelation, eventBus, environmentFactory, workspace.getTaskContext(), shellTask);

		this.actions = new RevealAction2(logController, taskContext, dialogParentSupplier);

		// These two models back the branch and merge coloring items in addNodeActions.
		selectionModel = new AncestorColorizer(refProvider);
		filterModel = new RefEdgeCollector(refProvider);
	}

	@NotNull
	public GitLogGraph getState()
	{
		return logState;
	}

	@NotNull
	public GraphModel getLogController()
	{
		return logController;
	}

	@NotNull
	public RevealAction2 getActions()
	{
		return actions;
	}


	public void addNodeActions(RepositoryNode repositoryNode, ObjectBiConsumer registry)
	{
		// bindActions checks the same flag when it lays out the toolbar, so both reveal actions
		// are present whenever they are asked for.
		if (settingsProvider.isEnabled())
		{
			CommitSelectionTracker vcsLogProvider = new CommitSelectionTracker(actions, repositoryNode, logController);
			registry.consume(ActionIds.revealPrevCommit, vcsLogProvider);
			registry.consume(ActionIds.revealWorkingTree, new SelectionUpdateAction(vcsLogProvider, actions, repositoryNode, logController));
		}

		registry.consume(ActionIds.logCommitsColoringDefault, new CommitColoringItem (logState, rowSource));
		// These stylers pass false to HighlightPushableStyler, while the ones built in the
		// constructor pass true.
		registry.consume(ActionIds.logCommitsColoringBranch, new CommitColoringItem (logState, new FilterColorStyler(treeSource, new HighlightPushableStyler(selectionModel, false))));
		registry.consume(ActionIds.logCommitsColoringMerge, new CommitColoringItem (logState, new FilterColorStyler(treeSource, new HighlightPushableStyler(filterModel, false))));
		registry.consume(ActionIds.logCommitsColoringLegacy, new CommitColoringItem (logState, logState.getVaryingColoring()));

		// Registered only with experimental features on, which is why bindActions fetches it with
		// find and addIfPresent instead of get.
		if (ExperimentalFeatureOptions.experimentalFeaturesEnabled)
		{
			registry.consume(ActionIds.logShowOnlyFirstParents, new BoundTask(logController));
		}
	}

	public void bindActions(ActionLookup actions)
	{
		// Only stores the layout; nothing is built until relayout runs it, and the settings flag
		// is read at each run.
		layoutBuilder = (builder) -> {
			if (settingsProvider.isEnabled())
			{
				builder.addValidatedItem(actions.get(ActionIds.revealPrevCommit));
				builder.addValidatedItem(actions.get(ActionIds.revealWorkingTree));
			}

			builder.addOptionsMenu(menu -> {
					menu.add(actions.get(ActionIds.logCommitsColoringDefault));
					menu.add(actions.get(ActionIds.logCommitsColoringBranch));
					menu.add(actions.get(ActionIds.logCommitsColoringMerge));
					menu.add(actions.get(ActionIds.logCommitsColoringLegacy));
					menu.refreshDirty();
					menu.addIfPresent(actions.find(ActionIds.logShowOnlyFirstParents));
					menu.refreshDirty();
					logState.fillMenu(menu);
					if (settingsProvider.isEnabled())
					{
						menu.refreshDirty();
						menu.add(actions.get(ActionIds.logWorkingTreeIndexOnDemand));
						menu.add(actions.get(ActionIds.logWorkingTreeIndexPermanent));
					}
			});
		};
	}

	public void relayout () {
		tabs.buildFor(false, layoutBuilder);
		// Lays out the component three parents above the toolbar, with changed and all set to
		// true, so the rebuilt toolbar's size is taken into account.
		tabs.getControl().getParent().getParent().getParent().layout(true, true);
	}

	/**
	 * Stops the controller from showing results of loads still running.
	 */
	public void dispose()
	{
		logController.dispose();
	}

	public void refreshLog()
	{
		logController.refresh();
	}

	public void refreshGraph()
	{
		tree.clearFilter();
	}

	public FocusGroupPanel createGraph(FocusTracker focusTracker)
	{
		DetailsTab gridPanel = new DetailsTab(
				this,
				"graph",
				HistoryTexts.commitsTitle(),
				focusTracker);
		// Attaching the grid panel connects the controller to the view that shows the graph state.
		logController.attachView(logState, gridPanel);
		return gridPanel;
	}

	public UiAction getTreeView()
	{
		return tree.getFilter();
	}

	public void refreshModel(boolean reset, @Nullable Revelation initialRevelation, @Nullable LogMarker progressMonitor) throws NorteRexException
	{
		// reset selects RefreshMode.CLEAN, otherwise FORCE; the reload uses a no-op monitor and a
		// token that never cancels.
		logController.reload(Collections.emptySet(), reset ? RefreshMode.CLEAN : RefreshMode.FORCE, initialRevelation, progressMonitor, ProgressMonitor.NO_OP, CancelToken.NEVER);
	}

	public void scanWorkingTree(CancellableTask runnable) throws NorteRexException
	{
		// The task's own cancel token is passed to the scan, and a cancelled scan surfaces as
		// OperationCancelledException wrapping the original.
		logController.runTask((monitor, cancelToken) -> {
			try
			{
				runnable.run(cancelToken);
			}
			catch (TaskCancelledException e)
			{
				throw new OperationCancelledException(e);
			}
		}, 2, UiTexts.get("Scanning WT"), ProgressMonitor.NO_OP, CancelToken.NEVER);
	}
}
