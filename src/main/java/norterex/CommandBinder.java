/*
 * Builds the application's action tables, each mapping ActionIds to UiActions. The static methods
 * fill a caller-supplied ActionMap with the help, update, licensing and debug actions. Each
 * instance owns four maps: a main map and three maps that are constructed with the main map as
 * their argument. The main map and one child map are filled through registerPanelActions, and
 * every registration goes through the shared ActionDecorator. collectHandlers merges the values of
 * all four maps for callers that need every registered action.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class CommandBinder {

    public static void registerCoreActions(ActionMap mainRegistry, ActionDecorator decorator, RepositoryServices2 services, DialogParent dialogParent) {
        // About, contact support, mailing list and license actions are registered only off macOS;
        // on a Mac none of these four ids is bound here.
        if (!Platform2.isMac()) {
            mainRegistry.register(ActionIds.about, new AboutAction(services.getAboutDialogOpener(), dialogParent), decorator);
            // createIfEnabled can return null, and then the contactSupport id is simply left
            // unbound.
            ContactSupportFeedback contactSupportFeedback = ContactSupportFeedback.createIfEnabled(services.getTaskContext(), dialogParent);
            if (contactSupportFeedback != null) {
                mainRegistry.register(ActionIds.contactSupport, contactSupportFeedback, decorator);
            }
            mainRegistry.register(ActionIds.mailingList, new OpenWebsiteAction(dialogParent), decorator);
            mainRegistry.register(ActionIds.licenseAgreement, new LicenseAction(services.getInstallLayout(), dialogParent), decorator);
        }
        UpdateController updateController = services.getUpdateController();
        // Both update actions share one HttpAuth and are registered only when updates are
        // enabled.
        if (UpdateController.enabled) {
            HttpAuth repositoryStore = new HttpAuth(services.getCredentialStore(), dialogParent);
            mainRegistry.register(ActionIds.checkForNewVersion, new ManualUpdateAction(updateController, repositoryStore, dialogParent), decorator);
            // The property defaults to true, so the latest-build check is registered unless the
            // property is set to false. It reuses the update controller and HttpAuth of the manual
            // check.
            if (SystemProps.getBooleanProperty("updateCheck.checkForLatestBuildVisible", true)) {
                mainRegistry.register(ActionIds.checkForLatestBuild, new UpdateCheckAction(updateController, repositoryStore, dialogParent, true), decorator);
            }
        }
        mainRegistry.register(ActionIds.openDocumentation, new OpenDocumentationAction(dialogParent), decorator);
        // Like the update property, this one defaults to true, so the register action is present
        // unless it is turned off.
        if (SystemProps.getBooleanProperty("registerEnabled", true)) {
            mainRegistry.register(ActionIds.register, new RegisterLicenseAction(services.getRemotes(), services.getRestarter(), dialogParent), decorator);
        }
    }

    /**
     * Registers debug actions only when the debug menu is enabled. The five actions in the VERBOSE
     * block need both that flag and Debug.VERBOSE.
     */
    public static void registerExtraActions(ActionMap toolRegistry, ActionDecorator decorator, RepositoryServices2 services, TaskRunner3 repositoryContext, DialogParent dialogParent) {
        if (Debug.isDebugMenuEnabled()) {
            toolRegistry.register(ActionIds.debugLogFileMonitorEvents, new FileMonitorTask(), decorator);
            toolRegistry.register(ActionIds.debugLogFileMonitorState, new DelegatingTask(services.getFileMonitor()), decorator);
            toolRegistry.register(ActionIds.debugCreateThreadDumps, new ThreadDumpTask(BuildInfo5.getInstance()), decorator);
            toolRegistry.register(ActionIds.debugCreateHeapDump, new HeapDumpTask(services.getInstallLayout(), BuildInfo5.getInstance(), dialogParent), decorator);
            toolRegistry.register(ActionIds.debugRunGc, new GcTask(), decorator);
            if (Debug.VERBOSE) {
                toolRegistry.register(ActionIds.debugThrowVisibleException, new ThreadStressTask(services.getReportSource()), decorator);
                toolRegistry.register(ActionIds.debugThrowSilentException, new ThrowingTask(services.getReportSource()), decorator);
                toolRegistry.register(ActionIds.debugAllocateMemory, new AllocateMemoryAction(), decorator);
                toolRegistry.register(ActionIds.debugEndlessOperation, new LoopingTask(repositoryContext), decorator);
                toolRegistry.register(ActionIds.debugNativeCrash, new NativeProbeAction(), decorator);
            }
        }
    }

    /**
     * Decorator passed with every registration made through the add*Handler methods and the
     * comparePreview bindings.
     */
    protected final ActionDecorator context;
    protected final ActionMap mainRegistry;
    protected final ActionMap toolRegistry;
    protected final ActionMap menuRegistry;
    protected final ActionMap viewRegistry;

    /**
     * Creates the main map first, because each of the other three maps is constructed with it.
     */
    protected CommandBinder(@NotNull ActionDecorator context) {
        this.context = context;
        this.mainRegistry = new ActionMap();
        this.toolRegistry = new ActionMap(this.mainRegistry);
        this.menuRegistry = new ActionMap(this.mainRegistry);
        this.viewRegistry = new ActionMap(this.mainRegistry);
    }

    public final ActionLookup getMainRegistry() {
        return this.mainRegistry;
    }

    /**
     * Unlike the other three getters this one is not final, so a subclass may return a different
     * lookup.
     */
    public ActionLookup getToolRegistry() {
        return this.toolRegistry;
    }

    public final ActionLookup getMenuRegistry() {
        return this.menuRegistry;
    }

    public final ActionLookup getViewRegistry() {
        return this.viewRegistry;
    }

    /**
     * Registers into mainRegistry with the shared decorator; the other add*Handler methods do the
     * same for the other maps.
     */
    protected final void addMainHandler(ActionId actionId, UiAction action) {
        this.mainRegistry.register(actionId, action, this.context);
    }

    /**
     * Fills mainRegistry and toolRegistry with the actions of the repository panel. Only the main
     * and view handler helpers are used here, so menuRegistry and viewRegistry get nothing from
     * this method.
     */
    protected final void registerPanelActions(RepoContext repoContext, DialogParent dialogParent, RepositoryTreeTable repositoryTreeTable, RepositoryContext3 repositoryContext, ProjectPanel projectPanel, ComparePreview comparePreview, RepositoryServices2 repositoryServices, UiAction toolBarAction, ViewOptions viewOptions, TaskRunner3 repositoryContext2, MenuItemNamer menuItemNamer, ToolMenuBuilder toolMenuBuilder) {
        // The frame manager backs the exit action and also supplies the Display that the three
        // copy actions are given.
        FrameManager exitHandler = repositoryServices.getFrameContext().getFrameManager();
        // Exit and preferences are registered only off macOS, in the same way as the about and
        // help actions above.
        if (!Platform2.isMac()) {
            addMainHandler(ActionIds.exit, new CloseFrameAction(exitHandler));
            addMainHandler(ActionIds.preferences, new PreferencesAction(repositoryServices.getActionHandler(), dialogParent));
        }
        Display display = exitHandler.getDisplay();
        addMainHandler(ActionIds.copyName, CopyPathActionBase.createNameAction(repoContext, display));
        addMainHandler(ActionIds.copyPath, CopyPathActionBase.createFullPathAction(repoContext, display));
        addMainHandler(ActionIds.copyRelativePath, CopyPathActionBase.createRelativePathAction(repoContext, display));
        addMainHandler(ActionIds.repositoryAddGroup, new AddGroupAction(repoContext, repositoryContext, dialogParent));
        addMainHandler(ActionIds.repositorySearch, new RepositorySearchOperation(repoContext, repositoryContext, repositoryContext2, repositoryServices.getWindowStateProvider(), dialogParent));
        addMainHandler(ActionIds.repositorySelectObsolete, new ObsoleteRepositoriesAction(repositoryTreeTable.getTree(), repositoryContext.getRootNode()));
        // addViewHandler writes into toolRegistry, so the close, favorite, open,
        // open-in-new-window, remove and rename repository actions end up there and not in
        // mainRegistry.
        addViewHandler(ActionIds.repositoryClose, new MoveRepositoriesAction(repoContext, repositoryContext));
        addViewHandler(ActionIds.repositoryFavorite, new FavoriteToggleAction(repoContext, repositoryContext));
        addViewHandler(ActionIds.repositoryOpen, new UnfavoriteAction(repoContext, repositoryContext));
        // The supplier given here always returns false.
        addViewHandler(ActionIds.repositoryOpenInNewWindow, new FavoriteGroupAction(repoContext, repositoryContext, projectPanel.getProject(), ViewTarget.main, () -> false));
        addViewHandler(ActionIds.repositoryRemove, new RemoveRepositoryOrGroupAction(repoContext, repositoryContext, repositoryServices.getSuppressionStore(), dialogParent));
        addViewHandler(ActionIds.repositoryRename, new RenameRepositoryAction(repoContext, repositoryContext, dialogParent));
        addMainHandler(ActionIds.viewToolBar, toolBarAction);
        addMainHandler(ActionIds.viewIgnored, ToggleAction3.newToggleC(viewOptions, repoContext, repositoryTreeTable));
        addMainHandler(ActionIds.viewRenameSource, ToggleAction3.newToggleD(viewOptions, repoContext, repositoryTreeTable));
        addMainHandler(ActionIds.viewRecursive, ToggleAction3.newToggleA(viewOptions, repoContext, repositoryTreeTable));
        addMainHandler(ActionIds.viewUnchanged, ToggleAction3.newToggleH(viewOptions, repoContext, repositoryTreeTable));
        addMainHandler(ActionIds.viewUnversioned, ToggleAction3.newToggleG(viewOptions, repoContext, repositoryTreeTable));
        addMainHandler(ActionIds.newWindow, repositoryServices.getActionFactory().createNewWindowAction());
        addMainHandler(ActionIds.windowClose, new ToggleAction2(repoContext, projectPanel));
        // comparePreview registers its own option, navigation and context actions straight into
        // mainRegistry with the same decorator, in this order.
        comparePreview.bindOptionActions(this.mainRegistry, this.context);
        comparePreview.bindNavigation(this.mainRegistry, this.context);
        addMainHandler(ActionIds.previewRefresh, comparePreview.createToggleAction());
        comparePreview.bindContextActions(dialogParent, this.mainRegistry, this.context);
        addMainHandler(ActionIds.previewUndo, new PreviewUndoAction(comparePreview.getView()));
        // The find action's ExtraItemsProvider is given mainRegistry, together with the menu item
        // namer and the tool menu builder.
        addMainHandler(FindCommandAction.FIND_ACTION, new FindCommandAction(new ExtraItemsProvider(mainRegistry, menuItemNamer, toolMenuBuilder), repositoryServices.getWindowStateProvider(), dialogParent));
    }

    /**
     * Despite the method's name, the action goes into menuRegistry.
     */
    protected final void addToolHandler(@NotNull ActionId actionId, @NotNull UiAction action) {
        menuRegistry.register(actionId, action, this.context);
    }

    /**
     * Despite the method's name, the action goes into viewRegistry.
     */
    protected final void addMenuHandler(@NotNull ActionId actionId, @NotNull UiAction action) {
        viewRegistry.register(actionId, action, this.context);
    }

    /**
     * Collects into a HashSet, so an action object found in more than one map's values appears
     * only once. The result has no defined order.
     */
    public Collection collectHandlers() {
        Set result = new HashSet();
        result.addAll(mainRegistry.values());
        result.addAll(menuRegistry.values());
        result.addAll(viewRegistry.values());
        result.addAll(toolRegistry.values());
        return result;
    }

    /**
     * Writes into toolRegistry, which is the map behind getToolRegistry.
     */
    private void addViewHandler(ActionId actionId, UiAction action) {
        toolRegistry.register(actionId, action, this.context);
    }
}
