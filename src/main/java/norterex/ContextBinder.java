/*
 * Builds the action set for a repository log window. The constructor creates one UI action per
 * command (navigation, clipboard, git-flow, submodules, rebase, LFS, stash, remotes, push, review,
 * window layout) and registers each into one of three ActionMaps under an ActionId, all tied to
 * the commit-log action registry held in context. mainRegistry holds the ID-keyed primary actions,
 * derivedRegistry holds repository-management actions and the Gerrit push, and auxRegistry holds
 * unnamed extras plus alternative actions bound under IDs that main also uses. Many groups are
 * registered only when the working-tree index setting is enabled at construction time, or when
 * optional collaborators are non-null. After construction, callers read the registries, sync key
 * strokes across all three, and build panels and context menus from the shared push and
 * delete-branch helpers.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.miratra.norterex.AppComponents;
import com.miratra.norterex.RepositoryScope;
import com.miratra.norterex.Workspace;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ContextBinder {

    /**
     * Listener list fired with a null event by c(); the same instance is handed to the SyncCommand
     * built in the constructor, so both work on one set of listeners.
     */
    private final ListenerList store;
    /**
     * The commit-log action registry taken from repo.getCommitLogMenus().getModel(); it is passed
     * as the third argument of every register call, in all three maps.
     */
    private final ActionDecorator context;
    /**
     * Log view session; supplies the graph model, tree view, state and reveal actions, and is
     * relaid out by refreshState().
     */
    private final LogView3 session;
    /**
     * Files view model; provides the filterFiles action, receives the main registry for its
     * columns, and is relaid out by refreshState().
     */
    private final FilesViewModel tracker;
    private final Workspace repo;
    /**
     * Package-visible and may be null; the review actions are registered only when it,
     * reviewContext and changeListener are all non-null.
     */
    final CompositeHandler owner;
    /**
     * Working-tree index settings; isEnabled() gates createAndBind and bindIfActive, and every
     * listener notification from it triggers refreshState().
     */
    private final WtIndexSettings lifecycle;
    /**
     * Syncs key strokes between the repository's key-stroke mapper and the action registry;
     * syncKeyStrokes() runs every registered action through it.
     */
    private final KeyStrokeSynchronizer dispatcher;
    /**
     * Toolbar structure taken from the repository; it is given to the customize action and
     * returned unchanged by getKeys().
     */
    private final ToolBarStructure keys;
    /**
     * Primary ID-keyed action map and the one most other components are bound to; it is
     * package-visible, unlike the other two maps.
     */
    final ActionMap mainRegistry;
    /**
     * Built with mainRegistry passed in; it receives the repository-management actions through
     * registerDerived and the Gerrit push widget without an ID.
     */
    private final ActionMap derivedRegistry;
    /**
     * Built with mainRegistry passed in; it holds the alternative actions from bindNamed and
     * unnamed extras such as the compare actions, and all of its values seed collectRegistered.
     */
    private final ActionMap auxRegistry;
    /**
     * Kept only so that each context menu from createContextMenu shares one push-action factory.
     */
    private final PushActionFactory pushActionFactory;
    /**
     * Shared with every CommitContextMenu, like pushActionFactory.
     */
    private final PushToProvider pushToProvider;
    /**
     * Delete-branch helper built on the ref tree, shared with every CommitContextMenu.
     */
    private final DeleteBranchMenuContext helper;

    public ContextBinder(@NotNull FilterableItem holder, @NotNull RepositoryNode node, @NotNull DisposableFrame frame, CommitListPanel panel, @NotNull TaskScheduler scheduler, @NotNull LogView3 session, @NotNull FilesViewModel tracker, Workspace repo, EnvironmentFactory environmentFactory, ViewActionContext actionContext, CommitSelectionTarget selectionListener, CommitGraphView commitGraphView, @NotNull CommandOutputManager outputManager, @NotNull GraphLayoutPanel2 layoutPanel, @NotNull ToggleAction4 toggleAction, @NotNull RefTree refTree, @NotNull SvnCloneManager fileCache, @Nullable CompositeHandler owner, @Nullable PullRequestReviewHandler reviewHandler, @Nullable ChangeListener7 changeListener, @Nullable ReviewContext reviewContext, @NotNull ActionHandler actionHandler, @NotNull BranchCallback callback, @NotNull FileCompareActions compareActions, @NotNull RepositoryScope repositoryScope, @NotNull PageSource pageSource, @NotNull PushedCommitGuard pushGuard, @NotNull CommandCallback3 commandCallback, @NotNull TaskRunner3 taskRunner, @NotNull WtIndexSettings lifecycle, @Nullable RepositoryContext3 repositoryContext, @Nullable RepositoryTree repositoryTree, @Nullable FileHandler2 fileHandler, @NotNull FocusTracker focusTracker, ToolMenuBuilder toolMenuBuilder, @NotNull CommitMessageHistory messageHistory) {
        if (holder == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (frame == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (scheduler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else if (tracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        } else if (outputManager == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "12"));
        } else if (layoutPanel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "13"));
        } else if (toggleAction == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "14"));
        } else if (refTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "15"));
        } else if (fileCache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "16"));
        } else if (actionHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "21"));
        } else if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "22"));
        } else if (compareActions == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "23"));
        } else if (repositoryScope == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "24"));
        } else if (pageSource == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "25"));
        } else if (pushGuard == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "26"));
        } else if (commandCallback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "27"));
        } else if (taskRunner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "28"));
        } else if (lifecycle == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "29"));
        } else if (focusTracker == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "33"));
        } else if (messageHistory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "35"));
        } else {
            // A new ListenerList for this binder; it is not taken from any parameter.
            this.store = new ListenerList();
            this.session = session;
            this.tracker = tracker;
            this.repo = repo;
            this.owner = owner;
            this.lifecycle = lifecycle;
            // repo is not covered by the null checks above, but it is dereferenced here and in
            // many later calls.
            CommitLogMenus commitMenus = repo.getCommitLogMenus();
            ActionRegistry2 actionRegistry = commitMenus.getModel();
            this.context = actionRegistry;
            // The dispatcher and the context field share one ActionRegistry2 instance, so key
            // strokes are synced against the same registry the actions are registered with.
            this.dispatcher = new KeyStrokeSynchronizer(repo.getKeyStrokeMapper(), actionRegistry);
            this.mainRegistry = new ActionMap();
            this.derivedRegistry = new ActionMap(this.mainRegistry);
            this.auxRegistry = new ActionMap(this.mainRegistry);
            // Whenever the index settings change, the session and file views are relaid out.
            // Actions gated by isEnabled() are not registered again; they keep the state they had
            // during this constructor.
            this.lifecycle.addListener(listener -> refreshState());
            Display display = frame.getShell().getDisplay();
            Settings settings = repo.getUiServices().getStore();
            SuppressionStore suppressionStore = repo.getSuppressionStore();
            this.keys = repo.getToolBarStructure();
            // pageSource must supply a non-null chooser context here; it is later used by the
            // MergeBranchAction2 alternative bound through bindNamed.
            ChooserContext chooserContext = Assertions.checkNotNull(pageSource.getContext());
            RangeLookup statusSink = repo.getStatusSink();
            DialogParent dialogParent = actionContext.getDialogParent();
            RepositoryIndexes indexes = repo.getRepositoryIndexes();
            MenuItemNamer itemNamer = commitMenus.getLabelProvider();
            RepositoryOptions repositoryOptions = repo.getRepositoryOptions();
            TaskContext taskContext = repo.getTaskContext();
            PushBranchesAction processAction = new PushBranchesAction(repositoryScope, actionContext, repo.getHostingService(), taskContext, statusSink);
            GraphModel graphModel = session.getLogController();
            RevealAction2 revealAction = session.getActions();
            AppComponents appComponents = repo.getComponents();
            AppContext3 appContext = appComponents.getApplicationSettings();
            // The full-screen action is registered only on platforms where AbstractWindow reports
            // full-screen support; maximize and minimize are always registered.
            if (AbstractWindow.fullScreenSupported) {
                registerInternal(AbstractWindow.fullScreenKey, frame.getFullScreenAction());
            }

            this.registerInternal(AbstractWindow.maximizeKey, frame.getMaximizeAction());
            this.registerInternal(AbstractWindow.minimizeKey, frame.getMinimizeAction());
            // Exit is registered on every platform except Mac; preferences at the later isMac()
            // check follows the same rule.
            if (!Platform2.isMac()) {
                this.registerInternal(ActionIds.exit, new CloseFrameAction(repo.getFrameContext().getFrameManager()));
            }
            this.registerInternal(ActionIds.refresh, new RepositoryRefreshAction(node, selectionListener));
            // Together with the check further down, exactly one of openWorkingTree and
            // windowWorkingTree is registered. For example, a multi-select holder with the index
            // setting enabled gets only windowWorkingTree, while a single-select holder gets
            // openWorkingTree whatever the setting.
            if (!holder.isMultiSelect() || !WtIndexSettings.enabled) {
                this.registerInternal(ActionIds.openWorkingTree, new MainViewAction(node, repo.getNavigator()));
            }

            if (!holder.isMultiSelect()) {
                this.registerInternal(ActionIds.openRootLog, new OpenRootLogAction(node, repo.getNavigator()));
            }

            // Stays null unless the frame is a LogView4; the commit action's callback runs it only
            // when it is non-null.
            RelocateRepositoryAction relocateAction;
            // Clone, settings, config editing and add-repository actions exist only for LogView4
            // frames, and the frame is used as a MissingRepositoryAction for them.
            if (frame instanceof LogView4) {
                MissingRepositoryAction missingRepo = (MissingRepositoryAction) frame;
                this.registerInternal(ActionIds.repositoryClone, new CloneFromSvnAction(missingRepo, node, repo.getCloneHandler()));
                relocateAction = new RelocateRepositoryAction(missingRepo, actionContext, repo.getComponents().getRepositories());
                this.registerInternal(ActionIds.repositorySettings, new ActionItemWidget(relocateAction, node));
                // fileHandler is @Nullable, yet both config-editing actions pass it through
                // Assertions.checkNotNull, so these frames are expected to supply a file handler.
                this.registerInternal(ActionIds.repositoryEditConfig, new ActionItemWidget(StateUpdateTask.create(repo.getUiContext(), appContext.getGitSettings(), Assertions.checkNotNull(fileHandler), actionContext), node));
                this.registerInternal(ActionIds.repositoryEditConfigUser, new ActionItemWidget(StateUpdateTask.createGlobal(repo.getUiContext(), appContext.getGitSettings(), Assertions.checkNotNull(fileHandler), actionContext), node));
                this.registerInternal(ActionIds.repositoryAdd, new ActionTask(missingRepo, node, repo.getTaskSource()));
            } else {
                relocateAction = null;
            }

            // Each clipboard action reads a different property of the selection on the node and
            // uses the frame's display for clipboard access.
            this.registerInternal(ActionIds.copyCommitMessage, ClipboardCopyAction.createNameAction(node, display));
            this.registerInternal(ActionIds.copyName, ClipboardCopyAction.createTagNameAction(node, display));
            this.registerInternal(ActionIds.copyPath, ClipboardCopyAction.createIdentifierAction(node, display));
            this.registerInternal(ActionIds.copyRelativePath, ClipboardCopyAction.createShortNameAction(node, display));
            this.registerInternal(ActionIds.copyCommitId, ClipboardCopyAction.createContentAction(node, display));
            // The find action lists entries from mainRegistry, so actions registered after this
            // line are still visible to it, as long as it reads the map when invoked.
            this.registerInternal(FindCommandAction.FIND_ACTION, new FindCommandAction(new ExtraItemsProvider(this.mainRegistry, itemNamer, toolMenuBuilder), statusSink, dialogParent));
            // The toolbar customizer edits the toolbar structure under the settings key
            // "settings.log.toolbar.git" and uses the dispatcher, main registry and menus to offer
            // the actions by key stroke.
            this.registerInternal(ActionIds.customize, new AcceleratorTask(this.keys, "settings.log.toolbar.git", this.dispatcher, this.mainRegistry, actionRegistry, commitMenus.getMenus(), repo.getStatusSink(), repo.getEventBus(), dialogParent));
            this.registerInternal(ActionIds.filterCommits, new GraphViewFilter(this, session.getTreeView(), focusTracker));
            this.registerInternal(ActionIds.filterFiles, this.tracker.getDecorationModel());
            if (!Platform2.isMac()) {
                this.registerInternal(ActionIds.preferences, new PreferencesAction(actionHandler, dialogParent));
            }

            this.registerInternal(ActionIds.revealCommit, BaseRevealAction.createRevealAction(holder, node, graphModel, revealAction, commitGraphView, dialogParent));
            GitLogGraph logState = session.getState();
            this.registerInternal(ActionIds.gotoChildrenCommit, CommitTargetAction.createLocal(node, logState, revealAction, repo.getDateFormatSource(), dialogParent));
            this.registerInternal(ActionIds.gotoParentsCommit, CommitTargetAction.createRemote(node, logState, revealAction, repo.getDateFormatSource(), dialogParent));
            // The session reports its node actions through this callback, which casts the ID and
            // action and stores them in mainRegistry like any other registration.
            session.addNodeActions(node, (actionId, action) -> registerInternal((ActionId) actionId, (UiAction) action));
            // The panel binds its navigation, toggle, option and context actions directly into
            // mainRegistry; the compact-changes toggle is stored in settings under
            // "git.log.compactChanges".
            panel.bindNavigation(this.mainRegistry, this.context);
            panel.bindToggles("git.log.compactChanges", settings, this.mainRegistry, this.context);
            panel.bindOptionActions(this.mainRegistry, this.context);
            panel.bindContextActions(dialogParent, this.mainRegistry, this.context);
            // One FeatureFinisher is shared by the toolbar finish-feature handler and the
            // FinishFeatureAction alternative bound later through bindNamed.
            FeatureFinisher featureFinisher = new FeatureFinisher(pageSource, repositoryScope, actionContext, statusSink);
            ActionItemWidget gitFlowItem = new ActionItemWidget(new GitFlowAction(actionContext, repositoryScope, statusSink), node);
            ActionItemWidget finishFeature = new ActionItemWidget(new FinishFeatureHandler(actionContext, repositoryScope, featureFinisher), node);
            ActionItemWidget startFeature = new ActionItemWidget(new StartFeatureAction(actionContext, repositoryScope, statusSink), node);
            ActionItemWidget finishHotfix = new ActionItemWidget(new HotfixFinishCommand(pageSource, actionContext, repositoryScope, statusSink), node);
            ActionItemWidget startHotfix = new ActionItemWidget(new StartHotfixCommand(actionContext, repositoryScope, statusSink), node);
            ActionItemWidget integrateDevelop = new ActionItemWidget(new IntegrateDevelopCommand(actionContext, repositoryScope, repositoryScope), node);
            ActionItemWidget finishRelease = new ActionItemWidget(new FinishReleaseHandler(pageSource, actionContext, repositoryScope, statusSink), node);
            ActionItemWidget startRelease = new ActionItemWidget(new StartReleaseAction(actionContext, repositoryScope, statusSink), node);
            ActionItemWidget startSupport = new ActionItemWidget(new SupportBranchStartAction(actionContext, repositoryScope, statusSink), node);
            this.registerInternal(ActionIds.flowConfigure, gitFlowItem);
            this.registerInternal(ActionIds.flowFeatureFinish, finishFeature);
            this.registerInternal(ActionIds.flowFeatureStart, startFeature);
            this.registerInternal(ActionIds.flowHotfixFinish, finishHotfix);
            this.registerInternal(ActionIds.flowHotfixStart, startHotfix);
            this.registerInternal(ActionIds.flowIntegrateDevelop, integrateDevelop);
            this.registerInternal(ActionIds.flowReleaseFinish, finishRelease);
            this.registerInternal(ActionIds.flowReleaseStart, startRelease);
            this.registerInternal(ActionIds.flowSupportStart, startSupport);
            // The git-flow context action groups the same nine widget instances that were just
            // registered one by one, so the toolbar menu and the individual IDs trigger identical
            // objects.
            this.registerInternal(ActionIds.flowContext, new GitFlowToolbarAction(node, gitFlowItem, finishFeature, startFeature, finishHotfix, startHotfix, integrateDevelop, finishRelease, startRelease, startSupport));
            this.registerInternal(ActionIds.annotate, new AnnotateAction(node, repo.getBlameSettings(), actionContext, scheduler, actionContext.getEdtHolder()));
            this.registerInternal(ActionIds.investigate, new DeepGitHandler(node, panel, repo, dialogParent));
            this.registerInternal(ActionIds.showChanges, new ShowCommitChangesAction(holder, node, scheduler, environmentFactory, indexes, compareActions, repo.getExecutor(), dialogParent, actionContext.getEdtHolder()));
            this.registerInternal(ActionIds.compareWithWorkingTree, new CompareWithWorkingTreeAction(node, scheduler, environmentFactory, indexes, repo.getExecutor(), actionContext.getEdtHolder(), dialogParent));
            this.registerInternal(ActionIds.open, RepositoryLogAction.create(node, actionContext, repo.getRepositoryIndexes(), actionContext.getEdtHolder()));
            this.registerInternal(ActionIds.log, new LocalActionHandler(node, repo.getLogContext(), commitGraphView, environmentFactory, scheduler, actionContext.getEdtHolder()));
            // The complement of the openWorkingTree condition above; it is registered only for a
            // multi-select holder with the index setting enabled.
            if (holder.isMultiSelect() && WtIndexSettings.enabled) {
                this.registerInternal(ActionIds.windowWorkingTree, new MainViewAction(node, repo.getNavigator()));
            }
            this.registerInternal(ActionIds.saveAs, new SaveFileCommand(node, scheduler, environmentFactory, dialogParent));
            this.registerInternal(ActionIds.conflictSolver, new ActionItemWidget(new GitConflictSolverAction(repo.getRepositoryIndexes(), actionContext), node));
            // Every createAndBind call constructs its action object first, since Java evaluates
            // arguments before the call, but registers the wrapping widget only when
            // lifecycle.isEnabled() holds at this moment.
            createAndBind(ActionIds.submoduleRegister, new SubmoduleAddActionHandler(actionContext, repositoryScope, repo.getCloneHandler(), fileCache), node);
            createAndBind(ActionIds.submoduleDeactivate, new SubmoduleDeactivateAction(actionContext), node);
            createAndBind(ActionIds.submoduleDeinit, new SubmoduleDeinitAction(actionContext), node);
            createAndBind(ActionIds.submoduleInit, new SubmoduleInitAction(actionContext, itemNamer, callback, fileCache), node);
            createAndBind(ActionIds.submoduleReset, new ResetSubmoduleMenuAction(actionContext, callback, fileCache), node);
            createAndBind(ActionIds.submoduleSync, new SubmoduleSyncAction(actionContext, callback, itemNamer), node);
            createAndBind(ActionIds.submoduleUnregister, new SubmoduleUnregisterAction(actionContext), node);
            this.registerInternal(ActionIds.viewSetAnchorCommit, new SetAnchorCommitAction(logState));
            // Two toggles switch the index mode between permanent and on-demand; they are
            // registered only while the setting is enabled.
            this.bindIfActive(ActionIds.logWorkingTreeIndexPermanent, new ToggleTask(lifecycle, WtIndexMode.permanent));
            this.bindIfActive(ActionIds.logWorkingTreeIndexOnDemand, new ToggleTask(lifecycle, WtIndexMode.ondemand));
            this.registerInternal(ActionIds.viewToolBar, toggleAction);
            this.registerInternal(ActionIds.newWindow, repo.getCoreContext().getActionFactory().createNewWindowAction());
            // Layout items are looked up by name: two perspectives ("main", "review") and named
            // views; the view names must match those defined by the layout panel.
            this.registerInternal(ActionIds.windowLayoutSetMain, layoutPanel.perspectiveItem("main"));
            this.registerInternal(ActionIds.windowLayoutSetReview, layoutPanel.perspectiveItem("review"));
            this.registerInternal(ActionIds.windowMaximizeRestore, layoutPanel.restoreAction());
            this.registerInternal(ActionIds.windowHideView, layoutPanel.saveAction());
            this.registerInternal(ActionIds.windowBranches, layoutPanel.namedAction("branches"));
            this.registerInternal(ActionIds.windowChanges, layoutPanel.namedAction("changes"));
            this.registerInternal(ActionIds.windowCommits, layoutPanel.namedAction("graph"));
            this.registerInternal(ActionIds.windowDetails, layoutPanel.namedAction("details"));
            this.registerInternal(ActionIds.windowFiles, layoutPanel.namedAction("files"));
            this.registerInternal(ActionIds.windowOutput, layoutPanel.namedAction("output"));
            // The repositories, comments and commit-message view toggles apply only to a
            // multi-select holder.
            if (holder.isMultiSelect()) {
                this.registerInternal(ActionIds.windowDirectories, layoutPanel.namedAction("repositories"));
                this.registerInternal(ActionIds.windowComments, layoutPanel.namedAction("comments"));
                this.registerInternal(ActionIds.windowCommitMessage, layoutPanel.namedAction("message"));
            }
            createAndBind(ActionIds.branchAbort, new AbortOperationAction(callback, itemNamer, actionContext), node);
            this.registerInternal(ActionIds.branchAddTag, new AddTagToCommitAction(node, actionContext, repo.getStatusSink()));
            this.registerInternal(ActionIds.branchAdd, new LocalBranchAction(node, actionContext, repositoryScope, callback));
            this.registerInternal(ActionIds.checkout, new CheckoutFileTask(node, actionContext, repositoryScope, callback));
            this.registerInternal(ActionIds.cherryPick, new CherryPickTask4(node, actionContext, callback));
            this.registerInternal(ActionIds.branchDelete, new ActionItemWidget(new DeleteBranchAction(refTree, actionContext), node));
            this.registerInternal(ActionIds.merge, new MergeLogAction(node, environmentFactory, actionContext, callback));
            // When the index setting is disabled, these four are null, and the RebaseLogAction
            // below is still constructed with those nulls but is itself not registered.
            UiAction rebaseContinue = createAndBind(ActionIds.rebaseContinue, RebaseInProgressAction.createContinue(callback, actionContext), node);
            UiAction rebaseSkip = createAndBind(ActionIds.rebaseSkip, RebaseInProgressAction.createSkip(callback, actionContext), node);
            UiAction rebaseAbort = createAndBind(ActionIds.rebaseAbort, RebaseInProgressAction.createAbort(callback, actionContext), node);
            UiAction rebaseToHead = createAndBind(ActionIds.rebaseToHead, new RebaseToHeadToolbarAction(actionContext, commitGraphView, callback), node);
            // The rebase-head-to action receives the rebase-to-head, continue, skip and abort
            // widgets returned above, so it works with the same registered instances.
            createAndBind(ActionIds.rebaseHeadTo, new RebaseLogAction(actionContext, rebaseToHead, rebaseContinue, rebaseSkip, rebaseAbort, callback, commitGraphView, statusSink, pageSource), node);
            this.registerInternal(ActionIds.rebaseInteractive, new RebaseInteractiveAction(node, actionContext, callback, statusSink, pageSource));
            this.registerInternal(ActionIds.branchRename, new RenameSelectedBranchAction(node, actionContext));
            this.registerInternal(ActionIds.revert, new RevisionListAction(node, actionContext, callback));
            this.registerInternal(ActionIds.branchSplit, new ModifyOrSplitCommitAction(node, callback, actionContext));
            createAndBind(ActionIds.lfsInstall, new LfsInstallAction(actionContext), node);
            createAndBind(ActionIds.lfsPrune, new LfsPruneAction(actionContext), node);
            createAndBind(ActionIds.lfsTrack, new LfsTrackAction(actionContext), node);
            createAndBind(ActionIds.lfsLock, new LfsLockAction(actionContext, false), node);
            createAndBind(ActionIds.lfsUnlock, new LfsLockAction(actionContext, true), node);
            // One StashSelectedFilesAction instance is both wrapped inside the stash-save menu
            // action and registered on its own under stashSaveSelection.
            StashSelectedFilesAction stashSelectedFiles = new StashSelectedFilesAction(actionContext, statusSink);
            createAndBind(ActionIds.assumeUnchangedToggle, new AssumeUnchangedAction(actionContext), node);
            createAndBind(ActionIds.clean, new CleanWorkingTreeMenuAction(settings, statusSink, actionContext), node);
            // The commit action gets a callback that re-runs the relocate action on the node; this
            // does something only in LogView4 frames, the only case where relocateAction is
            // non-null.
            createAndBind(ActionIds.commit, new GitCommitAction(repositoryScope, pageSource, compareActions, actionContext, messageHistory, callback, suppressionStore, () -> {
                if (node == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
                } else {
                    if (relocateAction != null) {
                        relocateAction.execute(node);
                    }

                }
            }), node);
            createAndBind(ActionIds.delete, new DeleteFilesAction(actionContext, taskContext), node);
            createAndBind(ActionIds.discard, new DiscardAction(statusSink, compareActions, itemNamer, actionContext, callback, fileCache, repositoryOptions), node);
            // The edit-author, edit-message and squash actions share the pushed-commit guard and
            // command callback and are registered only while the index setting is enabled.
            this.bindIfActive(ActionIds.editCommitAuthor, new LogViewEditAuthorAction(node, actionContext, commandCallback, pushGuard, statusSink, repositoryScope, dialogParent));
            this.bindIfActive(ActionIds.editCommitMessage, new LogViewEditCommitMessageAction(node, actionContext, commandCallback, pushGuard, pageSource, statusSink, repositoryScope, repositoryScope, dialogParent));
            createAndBind(ActionIds.editLastCommitMessage, new EditLastCommitMessageAction(settings, statusSink, actionContext, pageSource, repositoryScope), node);
            createAndBind(ActionIds.localGc, new GcOptionsAction(dialogParent, actionContext), node);
            createAndBind(ActionIds.ignore, new IgnoreAction(statusSink, settings, actionContext), node);
            // The reveal-ignore-file action needs a file handler, so it is skipped when
            // fileHandler is null.
            if (fileHandler != null) {
                createAndBind(ActionIds.ignoreReveal, new IgnoreFileMenuAction(repo.getUiContext(), fileHandler, actionContext), node);
            }

            // The index-editor action is registered under an ID, while a separate editor-backed
            // instance is installed directly on the panel and is not placed in any registry.
            createAndBind(ActionIds.indexEditor, EditInIndexAction.create(repositoryScope.getIndexStore(), panel, actionContext), node);
            panel.setAction(EditInIndexAction.createWithEditor(repo.getRepositoryIndexes(), panel, actionContext, node));
            createAndBind(ActionIds.remove, new RemoveFilesCommand(statusSink, actionContext, repositoryOptions), node);
            createAndBind(ActionIds.rename, new RenameCommand(statusSink, actionContext), node);
            this.registerInternal(ActionIds.reset, new StartResetAction(node, settings, repositoryScope, actionContext, callback));
            createAndBind(ActionIds.resolve, new ResolveConflictsAction(actionContext, repo.getRepositoryIndexes()), node);
            createAndBind(ActionIds.skipWorkTree, new SkipWorktreeCommand(actionContext), node);
            this.bindIfActive(ActionIds.squashCommits, new SquashCommitsAction2(node, actionContext, commandCallback, pushGuard, pageSource, statusSink, repo.getDateFormatSource(), repositoryScope, dialogParent));
            createAndBind(ActionIds.stage, new StageAction(actionContext, statusSink, repositoryOptions), node);
            this.bindIfActive(ActionIds.stashApply, new ApplyStashCommitOperation(node, settings, actionContext, callback));
            this.bindIfActive(ActionIds.stashDrop, new DropStashCommitOperation(node, actionContext, callback));
            this.bindIfActive(ActionIds.stashRename, new RenameStashCommitOperation(node, actionContext, callback, statusSink));
            createAndBind(ActionIds.stashSave, new StashMenuAction(stashSelectedFiles, repositoryScope, actionContext, statusSink, node), node);
            createAndBind(ActionIds.stashSaveSelection, stashSelectedFiles, node);
            createAndBind(ActionIds.undoLastCommit, new UndoLastCommitAction(repositoryScope, actionContext), node);
            createAndBind(ActionIds.unstage, new UnstageAction(actionContext, statusSink, repositoryOptions), node);
            // Worktree add and remove require a repository context; without one, neither ID is
            // registered.
            if (repositoryContext != null) {
                createAndBind(ActionIds.worktreeAdd, new CreateWorktreeAction(repositoryContext, statusSink, actionContext), node);
                createAndBind(ActionIds.worktreeRemove, new PruneObsoleteWorktreesAction(repositoryContext, statusSink, actionContext), node);
            }

            this.registerInternal(ActionIds.clearOutput, outputManager.getOutputAction());
            this.registerInternal(ActionIds.branchSetTracking, new LogSetTrackingAction(node, actionContext));
            this.registerInternal(ActionIds.branchResetTracking, new LogStopTrackingAction(node, actionContext));
            this.registerInternal(ActionIds.bisectStart, BisectMarkAction.createStart(node, actionContext));
            this.registerInternal(ActionIds.bisectGood, BisectMarkAction.createMarkGood(node, actionContext));
            this.registerInternal(ActionIds.bisectBad, BisectMarkAction.createMarkBad(node, actionContext));
            this.registerInternal(ActionIds.bisectExit, BisectMarkAction.createReset(node, actionContext));
            // The review sync, comment and pull-request actions need owner, reviewContext and
            // changeListener to all be non-null. Closed-pull-request filtering and review
            // configuration also need reviewHandler and the review settings switched on, and the
            // integrate action additionally needs the debug menu.
            if (owner != null && reviewContext != null && changeListener != null) {
                this.registerInternal(ActionIds.reviewSync, new LogViewSyncReviewAction(node, Assertions.checkNotNull(changeListener)));
                this.registerInternal(ActionIds.reviewCommentCreate, new AddCommitCommentAction(owner, node, actionContext));
                this.registerInternal(ActionIds.previewCommentNext, panel.createNextAction());
                this.registerInternal(ActionIds.previewCommentPrevious, panel.createPreviousAction());
                this.registerInternal(ActionIds.reviewPullRequestCreate, new CreateItemAction(owner, node, actionContext));
                if (reviewHandler != null && reviewContext.getSettingsStore().isOn()) {
                    this.registerInternal(ActionIds.reviewShowClosedPullRequests, new ShowClosedPullRequestsFilter(node, reviewHandler));
                    this.registerInternal(ActionIds.reviewConfigure, new LogViewConfigureReviewAction(reviewContext, node, actionContext));
                    if (Debug.isDebugMenuEnabled()) {
                        this.registerInternal(ActionIds.reviewPullRequestIntegrate, new PullRequestIntegrateState(node, actionContext, reviewHandler));
                    }
                }
            }

            this.registerInternal(ActionIds.groupBranchCommitTogether, new GroupCommitsByBranchAction(graphModel, node));
            this.registerInternal(ActionIds.includeTrackedRemoteBranches, new FilterableAction(commitGraphView, node));
            NotificationManager notificationManager = repo.getNotificationManager();
            // The clone and fetch-more widgets are used twice: inside the PullAction2 registered
            // under fetch, and directly under remoteFetch and remoteFetchMore. The fetch
            // registration depends on the index setting, but the two direct ones do not.
            ActionItemWidget cloneItem = new ActionItemWidget(new CloneAction(repositoryScope, actionContext, callback, fileCache, repo.getHostingService(), taskContext, repositoryScope, repo.getRepositoryList(), repositoryOptions, statusSink, notificationManager), node);
            ActionItemWidget fetchMore = new ActionItemWidget(new FetchMoreCommand(actionContext, statusSink), node);
            this.registerInternal(ActionIds.remoteAdd, new ActionItemWidget(new AddRemoteMenuAction(actionContext, appComponents.getHostingProviders(), taskContext, statusSink), node));
            this.registerInternal(ActionIds.remoteProperties, new ActionItemWidget(new RemotePropertiesAction(actionContext, repo.getRepositories()), node));
            this.registerInternal(ActionIds.remoteDelete, new ActionItemWidget(new DeleteRemoteAction(actionContext), node));
            this.registerInternal(ActionIds.remoteRename, new ActionItemWidget(new RenameRemoteAction(actionContext, refTree), node));
            createAndBind(ActionIds.fetch, new PullAction2(cloneItem, fetchMore, repositoryScope, actionContext, callback, fileCache, repo.getHostingService(), taskContext, repositoryScope, repo.getRepositoryList(), repo.getRepositoryOptions(), statusSink, notificationManager), node);
            this.registerInternal(ActionIds.remoteFetch, cloneItem);
            this.registerInternal(ActionIds.remoteFetchMore, fetchMore);
            this.registerInternal(ActionIds.setDepth, new ActionItemWidget(new SetDepthAction(actionContext), node));
            // processItem wraps the PushBranchesAction built near the start of the constructor; it
            // is registered as pushTo and also nested, together with gerritPush, inside the action
            // registered as push.
            ActionItemWidget processItem = new ActionItemWidget(processAction, node);
            ActionItemWidget gerritPush = new ActionItemWidget(new GerritPushAction(repositoryScope, actionContext), node);
            this.registerInternal(ActionIds.push, new ActionItemWidget(new JiraPushAction(processItem, gerritPush, repositoryScope, repo.getHostingService(), actionContext, taskContext, statusSink), node));
            this.registerInternal(ActionIds.pushTo, processItem);
            // With the feature enabled, the Gerrit push gets its own ID in mainRegistry; otherwise
            // it goes into auxRegistry without an ID, where collectRegistered and syncKeyStrokes
            // still reach it.
            if (MenuFactory.featureEnabled) {
                this.registerInternal(ActionIds.pushToGerrit, gerritPush);
            } else {
                this.auxRegistry.add(gerritPush);
            }

            this.registerInternal(ActionIds.pushCommits, new PushCheckAction(node, actionContext, repo, taskContext, statusSink, suppressionStore));
            // The sync command receives this binder's listener list, so it shares the listeners
            // that c() fires.
            this.registerInternal(ActionIds.sync, new ActionItemWidget(new SyncCommand(repositoryScope, actionContext, callback, repositoryScope, repo.getRepositoryList(), repo, statusSink, repo.getEventBus(), this.store, suppressionStore, notificationManager), node));
            // Repository-management actions need a LogView4 frame plus both a repository context
            // and a tree. In that case the holder is used as a RepositoryModelRegistry and the
            // frame as a MissingRepositoryAction; the open, favorite and edit actions go into
            // derivedRegistry rather than mainRegistry.
            if (frame instanceof LogView4 && repositoryContext != null && repositoryTree != null) {
                this.registerInternal(ActionIds.repositoryAddGroup, new AddGroupAction(node, repositoryContext, dialogParent));
                this.registerInternal(ActionIds.repositorySearch, new RepositorySearchOperation(node, repositoryContext, taskRunner, repo.getStatusSink(), dialogParent));
                this.registerInternal(ActionIds.repositorySelectObsolete, new ObsoleteRepositoriesAction(repositoryTree, repositoryContext.getRootNode()));
                this.registerDerived(ActionIds.repositoryOpen, new RefAwareTreeNode(node, repositoryContext, (RepositoryModelRegistry) holder));
                this.registerDerived(ActionIds.repositoryFavorite, new FavoriteToggleAction(node, repositoryContext));
                this.registerDerived(ActionIds.repositoryOpenInNewWindow, new UnfavoriteAction(node, repositoryContext));
                // The supplier reads the boolean application setting each time it is called, so
                // the close action sees the current value rather than the one at construction.
                this.registerDerived(ActionIds.repositoryClose, new FavoriteGroupAction(node, repositoryContext, (MissingRepositoryAction) frame, ViewTarget.log, () -> appContext.getBooleanSetting().getValue()));
                this.registerDerived(ActionIds.repositoryRemove, new RemoveRepositoryOrGroupAction(node, repositoryContext, repo.getSuppressionStore(), dialogParent));
                this.registerDerived(ActionIds.repositoryRename, new RenameRepositoryAction(node, repositoryContext, dialogParent));
            }

            // These alternatives reuse IDs already registered in mainRegistry (merge,
            // rebaseHeadTo, checkout, flowFeatureFinish, reset, push, copyCommitId) but go into
            // auxRegistry, so a lookup through the aux map can yield a different action than the
            // main one. A non-null label renames the alternative.
            this.bindNamed(ActionIds.merge, null, new ActionItemWidget(new MergeBranchAction2(chooserContext, actionContext, callback), node));
            this.bindNamed(ActionIds.rebaseHeadTo, RebaseTexts.localizedRebaseHeadTo(), new CommitApplyAction(node, statusSink, pageSource, callback, actionContext));
            this.bindNamed(ActionIds.checkout, CheckOutTexts.getLocalizedLabel(), new ResetToAction(node, actionContext, suppressionStore, repositoryScope, callback, revealAction));
            this.bindNamed(ActionIds.flowFeatureFinish, null, new ActionItemWidget(new FinishFeatureAction(actionContext, featureFinisher), node));
            this.bindNamed(ActionIds.reset, null, new ActionItemWidget(new ChangeCommitCommand(settings, repositoryScope, actionContext, callback), node));
            this.bindNamed(ActionIds.push, null, new ActionItemWidget(new PushRefsAction(repositoryScope, actionContext, repo.getHostingService(), repo.getTaskContext(), statusSink), node));
            this.bindNamed(ActionIds.copyCommitId, null, ClipboardCopyAction.createCopyAction(node, display));
            // Both compare actions are added to auxRegistry without an ID, so they are reachable
            // only through its values, for example via collectRegistered or syncKeyStrokes.
            this.auxRegistry.add(BaseRevealAction.createCompareHeadAction(holder, node, graphModel, revealAction, commitGraphView, dialogParent));
            this.auxRegistry.add(BaseRevealAction.createCompareSelectedAction(holder, node, graphModel, revealAction, commitGraphView, dialogParent));
            // The ref tree registers its own actions into mainRegistry through this callback and
            // also receives the map itself.
            refTree.init((actionId, action) -> {
                this.registerInternal((ActionId) actionId, (UiAction) action);
            }, this.mainRegistry);
            // A window that is a SelectionView (the repository log window) closes through its own
            // refresh, as the project window does; any other frame supplies its close action
            // itself. Both go under File > Close (MenuFactory.createFileMenu).
            if (frame instanceof SelectionView) {
                this.registerInternal(ActionIds.windowClose, new ToggleAction2(node, (SelectionView) frame));
            } else {
                this.registerInternal(ActionIds.windowClose, frame.getCloseAction());
            }

            // These three helpers are created once and shared by every context menu that
            // createContextMenu builds.
            this.pushActionFactory = new PushActionFactory(actionContext, repositoryScope, taskContext, repo.getHostingService(), statusSink);
            this.pushToProvider = new PushToProvider(actionContext, repositoryScope, taskContext, repo.getHostingService(), statusSink);
            this.helper = new DeleteBranchMenuContext(refTree, actionContext);
            // Core and registrar actions are added after the window-specific ones, into the same
            // mainRegistry and with the same context.
            CommandBinder.registerCoreActions(this.mainRegistry, this.context, repo.getCoreContext(), dialogParent);
            if (repositoryContext != null) {
                // The find-object action needs a repository context, so it is absent without one.
                this.registerInternal(ActionIds.findObject, FindObjectBase.createGraphFinder(node, revealAction, logState, repositoryContext, repo.getDateFormatSource(), repositoryScope, callback, suppressionStore, statusSink, actionContext, dialogParent));
            }

            ActionRegistrar.registerActions(this.mainRegistry, this.context, repo, taskRunner, dialogParent);
            // The session and files view receive mainRegistry only after every registration above
            // has been made.
            session.bindActions(this.mainRegistry);
            tracker.setupColumns(this.mainRegistry);
            // gerritPush is added to derivedRegistry in every case, so it ends up in two maps:
            // this one and either main or aux.
            this.derivedRegistry.add(gerritPush);
        }
    }

    /**
     * Stores the action under its ID in derivedRegistry, bound to the same commit-log context as
     * the main actions.
     */
    public void registerDerived(ActionId actionId, UiAction action) {
        this.derivedRegistry.register(actionId, action, this.context);
    }

    /**
     * Walks the union of all three maps' values and syncs each action's key stroke once. Because
     * the union is used as a Set, an action held in two maps, such as gerritPush, is synced a
     * single time.
     */
    public void syncKeyStrokes() {
        for (UiAction action : (Set<UiAction>) CollectionUtils.union(new Collection[]{mainRegistry.values(), derivedRegistry.values(), auxRegistry.values()})) {
            this.dispatcher.sync(action);
        }
    }

    public ActionMap getMainRegistry() {
        return this.mainRegistry;
    }

    /**
     * Exposed only as an ActionLookup, so callers of this getter get a lookup type rather than the
     * ActionMap the binder registers into.
     */
    public ActionLookup getDerivedRegistry() {
        return this.derivedRegistry;
    }

    public ActionLookup getAuxRegistry() {
        return this.auxRegistry;
    }

    /**
     * Relays out the session first, then the files view; called for every notification from the
     * index settings.
     */
    public void refreshState() {
        this.session.relayout();
        this.tracker.relayout();
    }

    /**
     * Lets the commit log menus attach the commit handler to the given view, resolving actions
     * through mainRegistry.
     */
    public void attachCommitHandler(AbstractLabelledView view) {
        this.repo.getCommitLogMenus().attachCommitHandler(view, this.mainRegistry);
    }

    /**
     * Builds a new toolbar that holds only the clearOutput entry and lets the manager apply it,
     * resolving the ID through mainRegistry, where the constructor registered the manager's output
     * action.
     */
    public void registerFrom(CommandOutputManager manager) {
        ToolBarStructure toolBar = new ToolBarStructure();
        toolBar.addAction(ActionIds.clearOutput);
        manager.applyState(toolBar, this.mainRegistry);
    }

    /**
     * Returns the repository's toolbar structure captured at construction.
     */
    public ToolBarStructure getKeys() {
        return this.keys;
    }

    @NotNull
    public ListUpdater createPanel(RepositoryNode node, ViewActionContext actionContext) {
        // Creates a fresh selection handler on every call, passing this binder along with two
        // false flags and the repository's tools manager and indexes.
        ItemSelectionHandler handler = new ItemSelectionHandler(this, false, false, node, this.repo.getToolsManager(), actionContext, this.repo.getRepositoryIndexes());
        if (handler == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return handler;
        }
    }

    /**
     * Starts from every value in auxRegistry, then adds the action the given lookup finds for each
     * listed ID, in list order. IDs the lookup does not resolve are skipped, and because the
     * result is a HashSet, an action found under two IDs or already taken from aux appears once.
     * For example, if the lookup returns the same action for push and pushTo, the set holds it a
     * single time.
     */
    public Set collectRegistered(ActionLookup lookup) {
        Set set = new HashSet<>();
        set.addAll(this.auxRegistry.values());
        collect(lookup, set, ActionIds.branchAddTag);
        collect(lookup, set, ActionIds.stashSave);
        collect(lookup, set, ActionIds.stashApply);
        collect(lookup, set, ActionIds.revealCommit);
        collect(lookup, set, ActionIds.fetch);
        collect(lookup, set, ActionIds.pushTo);
        collect(lookup, set, ActionIds.reviewPullRequestCreate);
        collect(lookup, set, ActionIds.branchRename);
        collect(lookup, set, ActionIds.branchDelete);
        collect(lookup, set, ActionIds.stashDrop);
        collect(lookup, set, ActionIds.stashRename);
        collect(lookup, set, ActionIds.branchSetTracking);
        collect(lookup, set, ActionIds.branchResetTracking);
        collect(lookup, set, ActionIds.copyName);
        collect(lookup, set, ActionIds.includeTrackedRemoteBranches);
        // Checks.ensureLoaded() runs after the first fifteen IDs are collected and before the
        // rest.
        Checks.ensureLoaded();
        collect(lookup, set, ActionIds.checkout);
        collect(lookup, set, ActionIds.copyCommitId);
        collect(lookup, set, ActionIds.branchMenuExtra);
        collect(lookup, set, ActionIds.commitMenuExtra);
        collect(lookup, set, ActionIds.merge);
        collect(lookup, set, ActionIds.rebaseHeadTo);
        collect(lookup, set, ActionIds.push);
        collect(lookup, set, ActionIds.pushToGerrit);
        return set;
    }

    /**
     * Builds a new commit context menu on every call; handler may be null, and all menus share the
     * push factory, push-to provider and delete-branch helper created in the constructor.
     */
    public PopupMenuShower createContextMenu(RepositoryNode node, @Nullable CompositeHandler handler, ActionLookup lookup, ViewActionContext actionContext, Workspace workspace) {
        return new CommitContextMenu(node, handler, lookup, actionContext, workspace, this.pushToProvider, this.pushActionFactory, this.helper);
    }

    /**
     * Notifies every listener in the shared list with a null argument, including those the sync
     * command relies on, since it holds the same list.
     */
    public void c() {
        this.store.fire((Object) null);
    }

    /**
     * Every ID-keyed registration in mainRegistry from this class goes through here, always with
     * the commit-log context.
     */
    private void registerInternal(ActionId actionId, UiAction action) {
        this.mainRegistry.register(actionId, action, this.context);
    }

    // Registers the action only while the working tree index is enabled.
    @Nullable
    private UiAction createAndBind(ActionId actionId, RepositoryAction action, RepositoryNode node) {
        // The check happens at call time, so the outcome is fixed at construction: enabling the
        // setting later does not add the skipped actions. Callers receive null in the disabled
        // case and the registered widget otherwise.
        if (!this.lifecycle.isEnabled()) {
            return null;
        } else {
            // The repository action is wrapped in a widget bound to the node, and it is the
            // widget, not the raw action, that gets registered and returned.
            ActionItemWidget widget = new ActionItemWidget(action, node);
            this.registerInternal(actionId, widget);
            return widget;
        }
    }

    /**
     * Same gate as createAndBind, for actions that are already UiActions and need no wrapping;
     * nothing is returned, and nothing is registered while the index is disabled.
     */
    private void bindIfActive(ActionId actionId, UiAction action) {
        if (!this.lifecycle.isEnabled()) {
            return;
        }
        this.registerInternal(actionId, action);
    }

    /**
     * Registers an alternative action in auxRegistry, throwing IllegalArgumentException for a null
     * ID ("0") or a null action ("2"). The label is applied only after registration and only when
     * non-null, so a null text keeps the action's own name.
     */
    private void bindNamed(@NotNull ActionId actionId, @Nullable String text, @NotNull UiAction action) {
        if (actionId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (action == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            this.auxRegistry.register(actionId, action, this.context);
            if (text != null) {
                action.setName(text);
            }

        }
    }

    /**
     * Adds the action that the lookup returns for the ID; a null result is skipped, so
     * unregistered IDs leave the set unchanged.
     */
    private static void collect(ActionLookup lookup, Set set, ActionId actionId) {
        UiAction action = lookup.find(actionId);
        if (action != null) {
            set.add(action);
        }

    }
}
