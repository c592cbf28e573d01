/*
 * Builds every UI action of one repository view and binds each to an action id in the registries
 * inherited from CommandBinder. All the work happens in the constructor: it gathers shared
 * services, builds one BranchCallback that many actions share, then registers actions in a fixed
 * sequence. Most repository actions are wrapped in a RepositoryActionNode together with the view's
 * StashViewModel, so they act on that view's state. Several ids (merge, checkout, reset, log,
 * push, rebaseHeadTo) get separate handlers in the main, tool and menu registries. The resetHandle
 * listener list is handed to the sync command, and reset() fires it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Final subclass of CommandBinder, which supplies mainRegistry, menuRegistry, viewRegistry,
 * toolRegistry and the addMainHandler, addToolHandler and addMenuHandler methods used throughout
 * the constructor.
 */
public final class ActionRegistrar extends CommandBinder {
    /**
     * Created empty in the constructor and passed only to SyncCommand among the shown actions.
     * reset() fires it with a null argument, so no listener may rely on the payload.
     */
    private final ListenerList<Object> resetHandle;

    /**
     * Registration order matters where one action is passed into another. The four rebase actions
     * exist before the interactive rebase that takes them, gitFlowSetup and the other flow nodes
     * exist before the GitFlowToolbarAction, and fetch and fetchMore exist before
     * PullAction2. Reordering those lines would pass uninitialised locals and fail to
     * compile.
     */
    public ActionRegistrar(ViewActionContext actionContext, RepositoryView host, @NotNull StashViewModel request, @NotNull ActionDecorator decorator, com.miratra.norterex.Workspace workspace, RepositoryContext3 repositoryContext, ProjectRefreshManager projectRefreshManager, CommandOutputManager outputManager, RepositoryTreeTable treeTable, ConflictMergePanel rules, com.miratra.norterex.RepositoryScope scope, FileCompareActions fileCompareActions, @NotNull SvnCloneManager fileCache, @NotNull ProjectColumnsLayout projectColumnsLayout, KeyStrokeSynchronizer keyStrokeSynchronizer, @NotNull UiAction uiAction, @NotNull JournalPanel selectionSource, @NotNull RefTree revertTexts, @NotNull PageSource pageSource, @NotNull ViewOptions viewOptions, @NotNull CommitMessageHistory commitMessageHistory, @NotNull ReviewDataProvider reviewDataProvider, @NotNull TaskRunner3 taskRunner, @NotNull ToolMenuBuilder toolMenuBuilder) {
        // The decorator goes to the superclass and is also passed on to registerCoreActions,
        // registerActions and the compact-changes toggle binding, so all registered actions share
        // one decorator.
        super(decorator);
        this.resetHandle = new ListenerList<>();
        // Taken once and reused for most component lookups below; the remote-add and relocate
        // actions fetch the components from the workspace again instead.
        com.miratra.norterex.AppComponents appComponents = workspace.getComponents();

        // This one status source is handed to a large share of the actions below, so anything that
        // changes how it is looked up affects nearly every dialog-driven command.
        final RangeLookup rangeLookup = appComponents.getUiContext().getStatusSource();
        Settings settings = scope.getRepositoryConfig();
        SuppressionStore suppressionStore = appComponents.getSuppressionStore();
        // Fails construction early, before any action is registered, if the page source has no
        // context; the non-null chooserContext is then passed to the checkout, cherry-pick, merge,
        // revert, rebase, reset and stash actions.
        ChooserContext chooserContext = Assertions.checkNotNull(pageSource.getContext());
        final TaskContext taskContext = workspace.getTaskContext();
        // One adapter is shared by every action that needs branch-level services. It captures
        // taskContext, host, workspace and fileCache, so all those actions see the same task
        // context and clone manager.
        BranchCallback branchCallback = new BranchCallback() {
            @Override
            @NotNull
            public TaskContext getTaskContext() {
                return taskContext;
            }

            @Override
            @NotNull
            public DialogParent getDialogParent() {
                // Read from the host on every call rather than captured once, so callers get
                // whatever context the host holds at call time.
                return host.getContext();
            }

            @Override
            @NotNull
            public ClientConfig getClientConfig(boolean withSsh) {
                // The dialog parent passed to createGlobals comes from this callback's own
                // getDialogParent, which keeps the client config's dialogs tied to the host
                // context; withSsh is forwarded unchanged.
                return workspace.createGlobals(withSsh, this.getDialogParent());
            }

            @Override
            @NotNull
            public SvnCloneManager getSvnCloneManager() {
                return fileCache;
            }
        };

        // The menu factory supplies the label resolver used by several actions, and later the
        // action context and menu bar for the toolbar customization action.
        MenuFactory menuFactory = workspace.getMenus().getViewModel();
        MenuItemNamer labelResolver = menuFactory.getLabelResolver();
        RepositoryActionNode pushToGerrit;
        // Built early because it is needed in three places: inside the JiraPushAction for the push
        // id, in the main or menu registry depending on the feature flag, and in the tool registry
        // at the end of the constructor.
        pushToGerrit = new RepositoryActionNode(new GerritPushAction(scope, actionContext), request);
        DialogParent context = host.getContext();

        // The shared panel actions, including the shared view toggles, are registered first; the
        // core and extra actions follow, and only then the Git-specific ids below.
        this.registerPanelActions(request, context, treeTable, repositoryContext, host, rules, workspace.getCoreContext(), uiAction, viewOptions, taskRunner, labelResolver, toolMenuBuilder);
        this.registerCoreActions(this.mainRegistry, decorator, workspace.getCoreContext(), context);
        // The static helper is called with this instance's main registry; other callers can use
        // the same method to fill a different ActionMap.
        registerActions(this.mainRegistry, decorator, workspace, taskRunner, context);
        // registerAction wraps a RepositoryAction in a RepositoryActionNode bound to the request,
        // while addMainHandler takes a UiAction that is already complete, usually a handler that
        // receives the request itself.
        this.registerAction(ActionIds.branchAbort, new AbortOperationAction(branchCallback, labelResolver, actionContext), request);
        this.addMainHandler(ActionIds.branchAdd, new CommitFilterRunner(request, actionContext, scope, branchCallback));
        this.addMainHandler(ActionIds.branchAddTag, new RemoteTagHandler(request, actionContext, rangeLookup));
        this.addMainHandler(ActionIds.checkout, new CheckOutTagAction(request, chooserContext, actionContext, scope, branchCallback));
        this.addMainHandler(ActionIds.cherryPick, new GitCherryPickAction(request, scope, chooserContext, branchCallback, actionContext, rangeLookup));
        this.registerAction(ActionIds.branchDelete, new DeleteBranchAction(revertTexts, actionContext), request);
        this.addMainHandler(ActionIds.merge, new MergeCheckAction(request, scope, chooserContext, branchCallback, actionContext, rangeLookup));
        // The three in-progress variants come from one factory class and differ only in the
        // operation they run; their returned nodes are kept for the interactive rebase below.
        UiAction rebaseContinue = this.registerAction(ActionIds.rebaseContinue, RebaseInProgressAction.createContinue(branchCallback, actionContext), request);
        UiAction rebaseSkip = this.registerAction(ActionIds.rebaseSkip, RebaseInProgressAction.createSkip(branchCallback, actionContext), request);
        UiAction rebaseAbort = this.registerAction(ActionIds.rebaseAbort, RebaseInProgressAction.createAbort(branchCallback, actionContext), request);
        UiAction rebaseTo = this.registerAction(ActionIds.rebaseToHead, RebaseOperation.create(actionContext, chooserContext, branchCallback, rangeLookup, suppressionStore), request);
        // The interactive rebase receives the wrapped nodes returned by registerAction, not the
        // raw actions, so it triggers the same registered UI actions as the menu does.
        this.registerAction(ActionIds.rebaseHeadTo, RebaseOperation.createInteractive(actionContext, chooserContext, branchCallback, rangeLookup, suppressionStore, rebaseTo, rebaseContinue, rebaseSkip, rebaseAbort), request);
        this.addMainHandler(ActionIds.rebaseInteractive, new RebaseInteractiveMenuAction(request, branchCallback, actionContext, rangeLookup, pageSource, selectionSource));
        this.addMainHandler(ActionIds.branchSplit, new RewordAction(request, branchCallback, actionContext, selectionSource));
        this.addMainHandler(ActionIds.branchRename, new RenameBranchAction(request, actionContext));
        this.addMainHandler(ActionIds.branchResetTracking, new StopTrackingAction(request, actionContext));
        this.addMainHandler(ActionIds.revert, new RevertHandler2(request, scope, chooserContext, branchCallback, actionContext, rangeLookup));
        this.addMainHandler(ActionIds.branchSetTracking, new SetTrackingAction(request, actionContext));
        this.addMainHandler(ActionIds.clearOutput, outputManager.getOutputAction());
        this.addMainHandler(ActionIds.copyCommitMessage, ReferenceAction.createForced(request, actionContext));
        this.addMainHandler(ActionIds.copyCommitId, ReferenceAction.create(request, actionContext));
        // Toolbar customization gets the git project toolbar config, the settings key
        // "settings.toolbar.git", the key-stroke synchronizer and the main registry, so it can
        // offer the actions registered by this class.
        this.addMainHandler(ActionIds.customize, new AcceleratorTask(appComponents.getUiConfig().getGitProjectToolBar(), "settings.toolbar.git", keyStrokeSynchronizer, this.getMainRegistry(), menuFactory.getActionContext(), menuFactory.getMenuBar(), rangeLookup, appComponents.getEventBus(), context));
        // The tree table's current root object is registered directly as the file filter action,
        // with no wrapper.
        this.addMainHandler(ActionIds.filterFiles, treeTable.getCurrentRoot());
        this.addMainHandler(ActionIds.selectCommittableFiles, new FilteredLogFilter(request, treeTable));
        this.addMainHandler(ActionIds.selectDirectory, new SetReferenceAction(request, treeTable));
        this.addMainHandler(ActionIds.selectRoot, new ClearReferenceAction(request, treeTable));
        // One FeatureFinisher is shared by the main flowFeatureFinish handler and the
        // tool-registry FinishFeatureAction, so both finish features the same way.
        FeatureFinisher featureFinisher = new FeatureFinisher(pageSource, scope, actionContext, rangeLookup);
        // The nine flow nodes are held in locals because each is registered under its own id and
        // all nine are also passed to GitFlowToolbarAction, which must therefore come after them.
        RepositoryActionNode gitFlowSetup = new RepositoryActionNode(new GitFlowAction(actionContext, scope, rangeLookup), request);
        RepositoryActionNode finishFeature = new RepositoryActionNode(new FinishFeatureHandler(actionContext, scope, featureFinisher), request);
        RepositoryActionNode startFeature = new RepositoryActionNode(new StartFeatureAction(actionContext, scope, rangeLookup), request);
        RepositoryActionNode finishHotfix = new RepositoryActionNode(new HotfixFinishCommand(pageSource, actionContext, scope, rangeLookup), request);
        RepositoryActionNode startHotfix = new RepositoryActionNode(new StartHotfixCommand(actionContext, scope, rangeLookup), request);
        // The scope object fills two parameters of IntegrateDevelopCommand; the same pattern
        // recurs for CloneAction, PullAction2, SyncCommand and the edit-commit-message action.
        RepositoryActionNode integrateOnDevelop = new RepositoryActionNode(new IntegrateDevelopCommand(actionContext, scope, scope), request);
        RepositoryActionNode finishRelease = new RepositoryActionNode(new FinishReleaseHandler(pageSource, actionContext, scope, rangeLookup), request);
        RepositoryActionNode startRelease = new RepositoryActionNode(new StartReleaseAction(actionContext, scope, rangeLookup), request);
        RepositoryActionNode startSupport = new RepositoryActionNode(new SupportBranchStartAction(actionContext, scope, rangeLookup), request);
        this.addMainHandler(ActionIds.flowConfigure, gitFlowSetup);
        this.addMainHandler(ActionIds.flowFeatureFinish, finishFeature);
        this.addMainHandler(ActionIds.flowFeatureStart, startFeature);
        this.addMainHandler(ActionIds.flowHotfixFinish, finishHotfix);
        this.addMainHandler(ActionIds.flowHotfixStart, startHotfix);
        this.addMainHandler(ActionIds.flowIntegrateDevelop, integrateOnDevelop);
        this.addMainHandler(ActionIds.flowReleaseFinish, finishRelease);
        this.addMainHandler(ActionIds.flowReleaseStart, startRelease);
        this.addMainHandler(ActionIds.flowSupportStart, startSupport);
        this.addMainHandler(ActionIds.flowContext, new GitFlowToolbarAction(request, gitFlowSetup, finishFeature, startFeature, finishHotfix, startHotfix, integrateOnDevelop, finishRelease, startRelease, startSupport));
        this.registerAction(ActionIds.remoteAdd, new AddRemoteMenuAction(actionContext, workspace.getComponents().getHostingProviders(), taskContext, rangeLookup), request);
        this.registerAction(ActionIds.remoteProperties, new RemotePropertiesAction(actionContext, appComponents.getRepositories()), request);
        this.registerAction(ActionIds.remoteDelete, new DeleteRemoteAction(actionContext), request);
        this.registerAction(ActionIds.remoteRename, new RenameRemoteAction(actionContext, revertTexts), request);
        NotificationManager notificationManager = workspace.getNotificationManager();
        // The fetch node is registered under remoteFetch and also handed to PullAction2, which
        // receives the same service arguments as CloneAction.
        RepositoryActionNode fetch = new RepositoryActionNode(new CloneAction(scope, actionContext, branchCallback, fileCache, appComponents.getHostingProviders(), taskContext, scope, appComponents.getSettingsServices(), scope.getSyncFilter(), rangeLookup, notificationManager), request);
        RepositoryActionNode fetchMore = new RepositoryActionNode(new FetchMoreCommand(actionContext, rangeLookup), request);
        this.addMainHandler(ActionIds.remoteFetch, fetch);
        this.addMainHandler(ActionIds.remoteFetchMore, fetchMore);
        // The id fetch is bound to the combined action, not to the plain fetch node; that node
        // keeps its own id remoteFetch.
        this.registerAction(ActionIds.fetch, new PullAction2(fetch, fetchMore, scope, actionContext, branchCallback, fileCache, appComponents.getHostingProviders(), taskContext, scope, appComponents.getSettingsServices(), scope.getSyncFilter(), rangeLookup, notificationManager), request);
        // This push node is registered under pushTo and wrapped inside JiraPushAction under push.
        // The tool-registry push handler further down builds its own separate PushBranchesAction
        // instance.
        RepositoryActionNode push = new RepositoryActionNode(new PushBranchesAction(scope, actionContext, appComponents.getHostingProviders(), taskContext, rangeLookup), request);
        JiraPushAction pushTo = new JiraPushAction(push, pushToGerrit, scope, workspace.getHostingService(), actionContext, taskContext, rangeLookup);
        this.registerAction(ActionIds.push, pushTo, request);
        this.addMainHandler(ActionIds.pushTo, push);
        // With the feature flag set, pushToGerrit gets its own main id; otherwise it goes only
        // into the menu registry and has no main id. In both cases it is also added to the tool
        // registry at the end.
        if (MenuFactory.featureEnabled)
            this.addMainHandler(ActionIds.pushToGerrit, pushToGerrit);
        else
            this.menuRegistry.add(pushToGerrit);

        this.addMainHandler(ActionIds.pushCommits, new EditAction(request, actionContext, workspace, taskContext, rangeLookup, suppressionStore));
        this.registerAction(ActionIds.setDepth, new SetDepthAction(actionContext), request);
        // SyncCommand is the only shown action given resetHandle, so reset() on this registrar
        // reaches the sync command through that list; it also receives the workspace event bus.
        this.registerAction(ActionIds.sync, new SyncCommand(scope, actionContext, branchCallback, scope, appComponents.getSettingsServices(), workspace, rangeLookup, workspace.getEventBus(), this.resetHandle, suppressionStore, notificationManager), request);
        this.registerAction(ActionIds.lfsInstall, new LfsInstallAction(actionContext), request);
        this.registerAction(ActionIds.lfsPrune, new LfsPruneAction(actionContext), request);
        this.registerAction(ActionIds.lfsTrack, new LfsTrackAction(actionContext), request);
        // One LfsLockAction class serves both ids: false builds the lock action and true the
        // unlock action.
        this.registerAction(ActionIds.lfsLock, new LfsLockAction(actionContext, false), request);
        this.registerAction(ActionIds.lfsUnlock, new LfsLockAction(actionContext, true), request);
        this.registerAction(ActionIds.assumeUnchangedToggle, new AssumeUnchangedAction(actionContext), request);
        this.registerAction(ActionIds.clean, new CleanWorkingTreeMenuAction(settings, rangeLookup, actionContext), request);
        // Created before the commit action because the commit's Runnable calls
        // relocate.execute(request); the same instance is registered later under
        // repositorySettings.
        RelocateRepositoryAction relocate = new RelocateRepositoryAction(host.getProject(), actionContext, workspace.getComponents().getRepositories());
        // The Runnable passed last to GitCommitAction runs the relocate action for this view's
        // request when the commit action invokes it.
        this.registerAction(ActionIds.commit, new GitCommitAction(scope, pageSource, fileCompareActions, actionContext, commitMessageHistory, branchCallback, suppressionStore, new Runnable() {
            @Override
            public void run() {
                relocate.execute(request);
            }
        }), request);
        this.registerAction(ActionIds.delete, new DeleteFilesAction(actionContext, taskContext), request);
        this.registerAction(ActionIds.discard, new DiscardAction(rangeLookup, fileCompareActions, labelResolver, actionContext, branchCallback, fileCache, scope.getTrackingSettings()), request);
        this.registerAction(ActionIds.editLastCommitMessage, new EditLastCommitMessageAction(settings, rangeLookup, actionContext, pageSource, scope), request);
        this.registerAction(ActionIds.localGc, new GcOptionsAction(context, actionContext), request);
        this.registerAction(ActionIds.ignore, new IgnoreAction(rangeLookup, settings, actionContext), request);
        this.registerAction(ActionIds.ignoreReveal, new IgnoreFileMenuAction(workspace.getUiContext(), host, actionContext), request);
        // The id-registered index editor comes from EditInIndexAction.create, while the next line
        // gives the conflict merge panel a separate instance from createWithEditor that is bound
        // to the request and has no id.
        this.registerAction(ActionIds.indexEditor, EditInIndexAction.create(scope.getIndexStore(), rules, actionContext), request);
        rules.setAction(EditInIndexAction.createWithEditor(scope.getIndexStore(), rules, actionContext, request));
        this.registerAction(ActionIds.remove, new RemoveFilesCommand(rangeLookup, actionContext, scope.getTrackingSettings()), request);
        this.registerAction(ActionIds.rename, new RenameCommand(rangeLookup, actionContext), request);
        // reset has three handlers: this main one, a ChangeCommitCommand in the tool registry and
        // a ResolveRevisionTask in the menu registry.
        this.addMainHandler(ActionIds.reset, new StartResetTask(request, chooserContext, settings, scope, actionContext, branchCallback, rangeLookup));
        this.registerAction(ActionIds.resolve, new ResolveConflictsAction(actionContext, scope.getCompareViewFactory()), request);
        this.registerAction(ActionIds.skipWorkTree, new SkipWorktreeCommand(actionContext), request);
        this.addMainHandler(ActionIds.squashCommits, new SquashAction2(request, actionContext, selectionSource, pageSource, rangeLookup, workspace.getDateFormatSource(), scope, context));
        this.registerAction(ActionIds.stage, new StageAction(actionContext, rangeLookup, scope.getTrackingSettings()), request);
        this.registerAction(ActionIds.stashApply, new ApplyStashSelectorAction(actionContext, request), request);
        this.registerAction(ActionIds.stashDrop, new DropStashAction(actionContext), request);
        this.registerAction(ActionIds.stashRename, new RenameStashAction(rangeLookup, actionContext), request);
        // This single instance is both registered under stashSaveSelection and passed into
        // StashMenuAction, so the stash menu and the selection command share one object.
        StashSelectedFilesAction selectedFilesAction = new StashSelectedFilesAction(actionContext, chooserContext.getWindowStateProvider());
        this.registerAction(ActionIds.stashSave, new StashMenuAction(selectedFilesAction, scope, actionContext, rangeLookup, request), request);
        this.registerAction(ActionIds.stashSaveSelection, selectedFilesAction, request);
        this.registerAction(ActionIds.undoLastCommit, new UndoLastCommitAction(scope, actionContext), request);
        this.registerAction(ActionIds.unstage, new UnstageAction(actionContext, rangeLookup, scope.getTrackingSettings()), request);
        this.registerAction(ActionIds.worktreeAdd, new CreateWorktreeAction(repositoryContext, rangeLookup, actionContext), request);
        this.registerAction(ActionIds.worktreeRemove, new PruneObsoleteWorktreesAction(repositoryContext, rangeLookup, actionContext), request);
        // Binds the compact-changes toggles under the settings key "git.compactChanges" into the
        // main registry with the shared decorator.
        rules.bindToggles("git.compactChanges", settings, this.mainRegistry, decorator);
        this.addMainHandler(ActionIds.previewCompareAutomatic, rules.createAutoCompareAction());
        this.addMainHandler(ActionIds.previewCompareHeadVsIndex, rules.getIndexVsHeadAction());
        this.addMainHandler(ActionIds.previewCompareIndexVsWT, rules.getWorkingTreeVsIndexAction());
        this.addMainHandler(ActionIds.repositoryClone, new CloneFromSvnAction(host.getProject(), request, workspace.getCloneHandler()));
        this.registerAction(ActionIds.repositorySettings, relocate, request);
        this.registerAction(ActionIds.repositoryEditConfig, StateUpdateTask.create(workspace.getUiContext(), appComponents.getApplicationSettings().getGitSettings(), host, actionContext), request);
        this.registerAction(ActionIds.repositoryEditConfigUser, StateUpdateTask.createGlobal(workspace.getUiContext(), appComponents.getApplicationSettings().getGitSettings(), host, actionContext), request);
        this.addMainHandler(ActionIds.repositoryAdd, new ActionTask(host.getProject(), request, workspace.getTaskSource()));
        // Checked once during construction, so the review actions are registered only if the
        // review store is on when the view is built; turning it on later adds nothing here.
        if (workspace.getReviewStore().isOn()) {
            this.addMainHandler(ActionIds.reviewConfigure, new RepositoryViewConfigureReviewAction(workspace, request, actionContext));
            this.addMainHandler(ActionIds.reviewPullRequestCreate, new PullRequestTableSelector(reviewDataProvider, request, actionContext, workspace));
            this.addMainHandler(ActionIds.reviewSync, new RepositoryViewSyncReviewAction(reviewDataProvider, request, actionContext));
        }

        // The four bisect handlers come from one class's factory methods: start, mark good, mark
        // bad, and reset for the exit id.
        this.addMainHandler(ActionIds.bisectStart, BisectMarkAction.createStart(request, actionContext));
        this.addMainHandler(ActionIds.bisectGood, BisectMarkAction.createMarkGood(request, actionContext));
        this.addMainHandler(ActionIds.bisectBad, BisectMarkAction.createMarkBad(request, actionContext));
        this.addMainHandler(ActionIds.bisectExit, BisectMarkAction.createReset(request, actionContext));
        this.addMainHandler(ActionIds.annotate, new BlameLineFilter(request, workspace.getBlameSettings(), actionContext));
        this.addMainHandler(ActionIds.investigate, new BlameSupport(request, actionContext, rules, workspace));
        this.registerAction(ActionIds.open, new RevertAction2(scope.getRemoteCatalog(), actionContext), request);
        this.addMainHandler(ActionIds.showChanges, new ConflictFilter(request, fileCompareActions, actionContext));
        this.addMainHandler(ActionIds.logRepository, LogRepositoryView2.create(workspace.getLogContext(), request, actionContext));
        this.addMainHandler(ActionIds.log, LogAction.create(workspace.getLogContext(), request, actionContext));
        this.registerAction(ActionIds.conflictSolver, new GitConflictSolverAction(scope.getCompareViewFactory(), actionContext), request);
        this.registerAction(ActionIds.submoduleRegister, new SubmoduleAddActionHandler(actionContext, scope, workspace.getCloneHandler(), fileCache), request);
        this.registerAction(ActionIds.submoduleUnregister, new SubmoduleUnregisterAction(actionContext), request);
        this.registerAction(ActionIds.submoduleDeinit, new SubmoduleDeinitAction(actionContext), request);
        this.registerAction(ActionIds.submoduleInit, new SubmoduleInitAction(actionContext, labelResolver, branchCallback, fileCache), request);
        this.registerAction(ActionIds.submoduleReset, new ResetSubmoduleMenuAction(actionContext, branchCallback, fileCache), request);
        this.registerAction(ActionIds.submoduleSync, new SubmoduleSyncAction(actionContext, branchCallback, labelResolver), request);
        this.registerAction(ActionIds.submoduleDeactivate, new SubmoduleDeactivateAction(actionContext), request);
        // Refresh is bound to a CheckoutTask that drives the project refresh manager for this
        // request.
        this.addMainHandler(ActionIds.refresh, new CheckoutTask(request, projectRefreshManager));
        // The shared toggles (unchanged, unversioned, ignored, recursive) come from
        // registerPanelActions; these are the Git-only toggles and the style radio group.
        this.addMainHandler(ActionIds.viewStaged, ToggleAction3.newToggleI(viewOptions, request, treeTable));
        this.addMainHandler(ActionIds.viewSkipped, ToggleAction3.newToggleE(viewOptions, request, treeTable));
        this.addMainHandler(ActionIds.viewFromSubmodules, ToggleAction3.newToggleB(viewOptions, request, treeTable));
        this.addMainHandler(ActionIds.viewUnchangedAssumed, ToggleAction3.newToggleF(viewOptions, request, treeTable));
        // The three style handlers form the radio group: the mixed style uses createSimple without
        // the merge panel, while the index and working-tree styles use the forward and backward
        // variants, which also receive the panel.
        this.addMainHandler(ActionIds.viewStyleMixed, AbstractStateTask.createSimple(viewOptions, request, treeTable));
        this.addMainHandler(ActionIds.viewStyleIndex, AbstractStateTask.createForward(viewOptions, request, rules, treeTable));
        this.addMainHandler(ActionIds.viewStyleWorkingTree, AbstractStateTask.createBackward(viewOptions, request, rules, treeTable));
        // The perspective names "main" and "review" select the window layouts applied by these two
        // actions.
        this.addMainHandler(ActionIds.windowLayoutSetMain, projectColumnsLayout.perspectiveItem("main"));
        this.addMainHandler(ActionIds.windowLayoutSetReview, projectColumnsLayout.perspectiveItem("review"));
        this.addMainHandler(AbstractWindow.maximizeKey, host.getMaximizeAction());
        this.addMainHandler(AbstractWindow.minimizeKey, host.getMinimizeAction());
        // Without full-screen support the full-screen key gets no handler at all.
        if (AbstractWindow.fullScreenSupported)
            this.addMainHandler(AbstractWindow.fullScreenKey, host.getFullScreenAction());

        this.addMainHandler(ActionIds.windowMaximizeRestore, projectColumnsLayout.restoreAction());
        this.addMainHandler(ActionIds.windowHideView, projectColumnsLayout.saveAction());
        // Each id maps to a named view in the columns layout; windowJournal maps to "outgoing",
        // not to a view named after the id.
        this.addMainHandler(ActionIds.windowBranches, projectColumnsLayout.namedAction("branches"));
        this.addMainHandler(ActionIds.windowChanges, projectColumnsLayout.namedAction("changes"));
        this.addMainHandler(ActionIds.windowCommitMessage, projectColumnsLayout.namedAction("message"));
        this.addMainHandler(ActionIds.windowDirectories, projectColumnsLayout.namedAction("directories"));
        this.addMainHandler(ActionIds.windowFiles, projectColumnsLayout.namedAction("files"));
        this.addMainHandler(ActionIds.windowOutput, projectColumnsLayout.namedAction("output"));
        this.addMainHandler(ActionIds.windowJournal, projectColumnsLayout.namedAction("outgoing"));
        this.addMainHandler(ActionIds.findObject, FindObjectBase.createBranchFinder(request, workspace.getLogContext(), repositoryContext, scope.getRepositoryAccess(), scope, branchCallback, suppressionStore, rangeLookup, actionContext, context));
        // Tool-registry handlers reuse ids that already have main handlers; the same id resolves
        // to different actions depending on which registry is asked.
        this.addToolHandler(ActionIds.merge, new RepositoryActionNode(new MergeBranchAction2(chooserContext, actionContext, branchCallback), request));
        this.addToolHandler(ActionIds.rebaseHeadTo, new RebaseActionHandler(request, rangeLookup, pageSource, branchCallback, actionContext));
        this.addToolHandler(ActionIds.checkout, new CheckoutAction(request, suppressionStore, actionContext, scope, branchCallback));
        this.addToolHandler(ActionIds.flowFeatureFinish, new RepositoryActionNode(new FinishFeatureAction(actionContext, featureFinisher), request));
        this.addToolHandler(ActionIds.reset, new RepositoryActionNode(new ChangeCommitCommand(settings, scope, actionContext, branchCallback), request));
        this.addToolHandler(ActionIds.log, new ShowContentAction(workspace.getLogContext(), request, actionContext));
        this.addToolHandler(ActionIds.push, new RepositoryActionNode(new PushBranchesAction(scope, actionContext, appComponents.getHostingProviders(), taskContext, rangeLookup), request));
        this.addToolHandler(ActionIds.copyCommitId, new CopyBranchNamesAction(request, actionContext));
        // revertTexts registers its own actions through this callback into the main handlers. The
        // casts throw ClassCastException if it passes an id that is not an ActionId or an action
        // that is not a UiAction.
        revertTexts.init((actionId, action) -> this.addMainHandler((ActionId) actionId, (UiAction) action), this.mainRegistry);
        // Menu-registry handlers form a third set for the log, reset, checkout, merge,
        // cherry-pick, revert, rebase and branch ids, each distinct from the main and tool
        // handlers for the same id.
        this.addMenuHandler(ActionIds.log, new ResetAction3(request, actionContext, workspace.getLogContext()));
        this.addMenuHandler(ActionIds.reset, new ResolveRevisionTask(request, settings, scope, actionContext, branchCallback));
        this.addMenuHandler(ActionIds.checkout, new BranchCheckOutAction(request, scope, branchCallback, actionContext));
        this.addMenuHandler(ActionIds.merge, new CherryPickMergeAction(request, branchCallback, host.getEnvironmentFactory(), actionContext));
        this.addMenuHandler(ActionIds.cherryPick, new CherryPickJournalAction(request, branchCallback, actionContext));
        this.addMenuHandler(ActionIds.revert, new CherryPickConflictAction(request, branchCallback, actionContext));
        this.addMenuHandler(ActionIds.rebaseHeadTo, new RebaseSelectionHandler(request, rangeLookup, pageSource, branchCallback, actionContext));
        this.addMenuHandler(ActionIds.branchAdd, new ReferenceUpdateHandler(request, actionContext, scope, branchCallback));
        this.addMenuHandler(ActionIds.branchAddTag, new TagDisplayHandler(request, actionContext, rangeLookup));
        // View-registry actions are added without an id, so they can be reached only through that
        // registry.
        this.viewRegistry.add(new RepositoryViewEditAuthorAction(request, actionContext, selectionSource, rangeLookup, scope, context));
        this.viewRegistry.add(new RepositoryViewEditCommitMessageAction(request, actionContext, selectionSource, pageSource, rangeLookup, settings, scope, scope, context));
        this.toolRegistry.add(pushToGerrit);
    }

    @NotNull
    public CommitMenu createPanel(ToolRegistry registry, RepositoryView view) {
        return new CommitMenu(this.getMainRegistry(), registry, view);
    }

    /**
     * Returns the wrapping node so callers can hand the registered UiAction to other actions, as
     * the rebase and stash registrations do.
     */
    private UiAction registerAction(ActionId id, RepositoryAction action, @NotNull StashViewModel request) {
        RepositoryActionNode node = new RepositoryActionNode(action, request);
        this.addMainHandler(id, node);
        return node;
    }

    /**
     * The extra actions are always registered; the two debug actions are added only if the debug
     * menu is enabled when this method runs.
     */
    public static void registerActions(ActionMap actionMap, ActionDecorator decorator, com.miratra.norterex.Workspace workspace, TaskRunner3 taskRunner, DialogParent dialogParent) {
        registerExtraActions(actionMap, decorator, workspace.getCoreContext(), taskRunner, dialogParent);
        if (Debug.isDebugMenuEnabled()) {
            actionMap.register(ActionIds.debugLogOpenRepositories, new LogOpenRepositoriesAction(workspace.getPool()), decorator);
            actionMap.register(ActionIds.debugEnableRefreshTraceLogging, new EnableRefreshTraceAction(), decorator);
        }
    }

    /**
     * Notifies every listener in resetHandle, including any the sync command added, with a null
     * event.
     */
    public void reset() {
        this.resetHandle.fire(null);
    }
}
