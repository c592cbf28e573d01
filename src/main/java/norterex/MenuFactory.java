package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Factory for main menu, changes context menu and related structures.
 */
public final class MenuFactory {
    /**
     * This is evaluated once, when the class initializes. createRemoteMenu checks it on every
     * call, but the value never changes for the life of the JVM.
     */
    public static final boolean featureEnabled = new PushToGerritFeature().isEnabled();

    // ---- Fields ----

    private final ActionRegistry2 actionContext;
    private final Toggle model;
    private final MenuBuilder2 menuBar;
    private final ToolBarStructure toolbar;
    private final MenuItemNamer labelResolver;
    private final MenuStructure changesMenu;

    // ---- Menu creation based on features etc. ----

    // Key codes and modifier masks are raw SWT values.
    public static MenuStructure createFileMenu(ShortcutRegistrar actionContext, boolean includePrereleaseEntries) {
        MenuStructure fileMenu = new MenuStructure(MenuStrings.repositoryMenuTitle());
        fileMenu.addItem(ActionIds.OPEN_WORKING_TREE, "Open Working Tree", actionContext);
        fileMenu.addItem(ActionIds.OPEN_ROOT_LOG, "Open Root Log", actionContext);

        fileMenu.addSeparator();

        String actionText = RegisterShortcutAction.label();
        fileMenu.addItem(ActionIds.ADD_REPOSITORY, actionText, actionContext).setShortcut(KeyModifiers.PRIMARY, 79);
        fileMenu.addItem(ActionIds.ADD_GROUP, MenuLabels.appendEllipsis("Add Group"), actionContext);
        // PRIMARY plus SHIFT with key 79 ('O'), so this differs from Add Repository above only by
        // the SHIFT bit.
        fileMenu.addItem(ActionIds.CLONE, CloneTexts.getLocalizedLabel(), actionContext).setShortcut(KeyModifiers.PRIMARY | 0x20000, 79);
        fileMenu.addItem(ActionIds.SEARCH_REPOSITORIES, MenuLabels.appendEllipsis("Search for Repositories"), actionContext);
        if (Platform2.isMac()) {
            addNewWindowItem(fileMenu, actionContext);
        }
        fileMenu.addItem(ActionIds.CLOSE, "Close", actionContext).setAccelerator(AbstractWindow.windowAccelerator);

        fileMenu.addSeparator();
        fileMenu.addItem(ActionIds.ADD_WORKTREE, MenuLabels.appendEllipsis("Add Worktree"), actionContext);
        fileMenu.addItem(ActionIds.PRUNE_WORKTREES, MenuLabels.appendEllipsis("Prune Obsolete Worktrees"), actionContext);

        fileMenu.addSeparator();

        String settingsText = MenuLabels.appendEllipsis("Settings");
        // 65536 is ALT and 13 is the Enter key, giving Alt+Enter.
        fileMenu.addItem(ActionIds.SETTINGS, settingsText, actionContext).setShortcut(65536, 13);

        fileMenu.addSubMenu(createEditGitConfigMenu(actionContext));

        if (!Platform2.isMac()) {
            fileMenu.addSeparator();

            String menuText = MenuStrings.exitLabel();
            // ALT+'X' (88). This is added only off macOS, where the application menu supplies
            // Exit.
            fileMenu.addItem(ActionIds.EXIT, menuText, actionContext).setShortcut(65536, 88);
        }

        return fileMenu;
    }

    public static void addRepositoriesMenu(MenuBuilder2 menuBar, ShortcutRegistrar actionContext) {
        MenuStructure repoMenu = menuBar.addMenu("Repositories");
        repoMenu.addItem(ActionIds.SELECT_OBSOLETE_REPOSITORIES, "Select Obsolete Repositories", actionContext);
    }

    public static void addBranchesMenu(MenuBuilder2 menuBar, ShortcutRegistrar actionContext) {
        MenuStructure branchMenu = menuBar.addMenu("Branches");

        branchMenu.addItem(ActionIds.SORT_REFS_BY_NAME, "Sort Refs by Name", actionContext);
        branchMenu.addItem(ActionIds.SORT_REFS_BY_NAME_NUMBERS_REVERSED, "Sort Refs by Name (Numbers Reversed)", actionContext);
        branchMenu.addItem(ActionIds.SORT_REFS_BY_COMMIT_TIME, "Sort Refs by Commit Time", actionContext);
        branchMenu.addItem(ActionIds.SHOW_REMOTE_BRANCHES_IN_GIT_FLOW_SECTIONS, "Show remote branches in their Git-Flow sections", actionContext);
        branchMenu.addItem(ActionIds.SHOW_REMOTE_TRACKED_BRANCHES, "Show remote, tracked branches", actionContext);
        branchMenu.addItem(ActionIds.GROUP_REFS_BY_PATH, "Group tags and branches by path-like name (foo/bar)", actionContext);
        branchMenu.addItem(ActionIds.GROUP_EXCEPT_SINGLE_ITEMS, "  Except for single items", actionContext);
    }

    public static MenuStructure createActionsMenu(ShortcutRegistrar actionRegistry, boolean includeSquash) {
        MenuStructure actionsMenu = new MenuStructure(MenuStrings.localMenuTitle());
        MenuItemStructure menuitemstructure;

        menuitemstructure = actionsMenu.addItem(ActionIds.STAGE, StageTexts.localizedName(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 84);
        menuitemstructure.addIcon(Icons.stage(), StageTexts.name(), StageTexts.description());

        menuitemstructure = actionsMenu.addItem(ActionIds.UNSTAGE, UnstageTexts.localizedName(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x20000, 84);
        menuitemstructure.addIcon(Icons.unstage(), UnstageTexts.name(), UnstageTexts.description());

        String menuText = "Index Editor";
        menuitemstructure = actionsMenu.addItem(ActionIds.INDEX_EDITOR, menuText, actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x10000, 84);
        menuitemstructure.addIcon(Icons.indexEditor(), menuText, "Edit the Index state of the selected file, e.g. to decide which lines should be staged.");

        menuitemstructure = actionsMenu.addItem(ActionIds.ADD, AddTexts.localizedName(), actionRegistry);
        menuitemstructure.addIcon(Icons.add(), AddTexts.name(), AddTexts.description());

        menuitemstructure = actionsMenu.addItem(ActionIds.IGNORE, IgnoreStrings2.getTitle(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 73);
        menuitemstructure.addIcon(Icons.ignore(), IgnoreStrings2.getLabel(), IgnoreStrings2.getDescription());

        String editIgnoreText = MenuLabels.appendEllipsis("Edit Ignore File");
        actionsMenu.addItem(ActionIds.EDIT_IGNORE_FILE, editIgnoreText, actionRegistry);

        String menuText2 = MenuLabels.appendEllipsis("Rename");
        menuitemstructure = actionsMenu.addItem(ActionIds.RENAME, menuText2, actionRegistry);
        // 16777227 is SWT.F2. The same F2 binding is given to several Rename-style entries across
        // these menus.
        menuitemstructure.setShortcut(0, 16777227);

        actionsMenu.addItem(ActionIds.TOGGLE_ASSUME_UNCHANGED, "Toggle 'Assume Unchanged'", actionRegistry);
        actionsMenu.addItem(ActionIds.TOGGLE_SKIP_WORKTREE, "Toggle 'Skip Worktree'", actionRegistry);

        String resolveText = ResolveTexts.localizedResolveName();
        menuitemstructure = actionsMenu.addItem(ActionIds.RESOLVE, resolveText, actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x20000, 86);

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.COMMIT, CommitTexts.getLocalizedCommitLabel(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 75);
        menuitemstructure.addIcon(Icons.commit(), CommitTexts.getLabel(), CommitTexts.getDescription());

        String undoText = UndoCommitTexts.localizedName();
        menuitemstructure = actionsMenu.addItem(ActionIds.UNDO_LAST_COMMIT, undoText, actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x20000, 75);

        String editText = EditCommitTexts.localizedName();
        menuitemstructure = actionsMenu.addItem(ActionIds.EDIT_LAST_COMMIT, editText, actionRegistry);
        // SHIFT (131072) + F2, next to the plain F2 used for Rename above.
        menuitemstructure.setShortcut(131072, 16777227);

        actionsMenu.addSeparator();
        actionsMenu.addSubMenu(createLfsMenu(actionRegistry));

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.DISCARD, DiscardStrings.getTitle(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 90);
        menuitemstructure.addIcon(Icons.discard(), DiscardStrings.getLabel(), DiscardStrings.getDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.REMOVE, RemoveTexts2.localizedRemoveName(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 45);
        menuitemstructure.addIcon(Icons.remove(), RemoveTexts2.removeName(), RemoveTexts2.removeDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.DELETE, DeleteStrings.getTitle(), actionRegistry);
        menuitemstructure.setShortcut(0, KeyModifiers.DELETE_KEY);
        menuitemstructure.addIcon(Icons.delete(), DeleteStrings.getName(), DeleteStrings.getDescription());

        String cleanText = MenuLabels.appendEllipsis("Clean Working Tree");
        actionsMenu.addItem(ActionIds.CLEAN_WORKING_TREE, cleanText, actionRegistry);

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.RESET, ResetTexts.getLocalizedLabel(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 82);
        menuitemstructure.addIcon(Icons.reset(), ResetTexts.getBaseLabel(), ResetTexts.getTooltip());

        actionsMenu.addSeparator();

        // includeSquash only gates the two edit entries. Squash Commits below is always added,
        // whatever the flag says.
        if (includeSquash) {
            String editMsgText = MenuLabels.appendEllipsis("Edit Commit Message");
            menuitemstructure = actionsMenu.addItem(ActionIds.EDIT_COMMIT_MESSAGE, editMsgText, actionRegistry);
            menuitemstructure.setShortcut(0, 16777227);

            String editAuthorText = MenuLabels.appendEllipsis("Edit Author");
            actionsMenu.addItem(ActionIds.EDIT_AUTHOR, editAuthorText, actionRegistry);
        }

        String squashText = MenuLabels.appendEllipsis("Squash Commits");
        menuitemstructure = actionsMenu.addItem(ActionIds.SQUASH_COMMITS, squashText, actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 74);

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.SAVE_STASH, StashTexts.localizedStashAllName(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 83);
        menuitemstructure.addIcon(Icons.saveStash(), StashTexts.saveStashLabel(), StashTexts.saveStashDescription());

        actionsMenu.addItem(ActionIds.STASH_SELECTION, StashTexts.localizedStashSelectionName(), actionRegistry);

        menuitemstructure = actionsMenu.addItem(ActionIds.APPLY_STASH, StashTexts.localizedApplyStashName(), actionRegistry);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x20000, 83);
        menuitemstructure.addIcon(Icons.applyStash(), StashTexts.applyStashLabel(), StashTexts.applyStashDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.RENAME_STASH, StashTexts.localizedRenameStashName(), actionRegistry);
        menuitemstructure.setShortcut(0, 16777227);
        menuitemstructure = actionsMenu.addItem(ActionIds.DROP_STASH, StashTexts.localizedDropStashName(), actionRegistry);
        menuitemstructure.addIcon(Icons.dropStash(), StashTexts.dropStashLabel(), StashTexts.dropStashDescription());

        actionsMenu.addSeparator();

        actionsMenu.addSubMenu(createBisectMenu(actionRegistry));

        actionsMenu.addSeparator();

        String gcTitle = GcCommandText.getTitle();
        actionsMenu.addItem(ActionIds.GC, gcTitle, actionRegistry);

        return actionsMenu;
    }

    public static MenuStructure createRemoteMenu(ShortcutRegistrar actionContext) {
        MenuStructure remoteMenu = new MenuStructure(MenuStrings.remoteMenuTitle());

        MenuItemStructure pullItem = remoteMenu.addItem(ActionIds.PULL, PullTexts2.localizedName(), actionContext);
        // This takes two modifier/key pairs. 16777222 is SWT.PAGE_DOWN, so the pairs are
        // ALT+PageDown and CTRL (262144)+PageDown.
        pullItem.setShortcut(65536, 16777222, 262144, 16777222);
        pullItem.addIcon(Icons.pull(), PullTexts2.name(), PullTexts2.description());

        MenuItemStructure fetchItem = remoteMenu.addItem(ActionIds.FETCH, RemoteTexts.fetchName(), actionContext);
        // The same key as Pull with SHIFT added to each pair: 196608 = ALT|SHIFT and 393216 =
        // CTRL|SHIFT.
        fetchItem.setShortcut(196608, 16777222, 393216, 16777222);
        fetchItem.addIcon(Icons.pull(), RemoteTexts.fetchTitle(), RemoteTexts.fetchDescription());

        remoteMenu.addItem(ActionIds.FETCH_MORE, RemoteTexts.localizedFetchMoreName(), actionContext);

        MenuItemStructure syncItem = remoteMenu.addItem(ActionIds.SYNC, SyncTexts.localizedSyncName(), actionContext);
        syncItem.setShortcut(KeyModifiers.PRIMARY, 89);
        syncItem.addIcon(Icons.sync(), SyncTexts.syncName(), SyncTexts.syncDescription());

        MenuItemStructure pushItem = remoteMenu.addItem(ActionIds.PUSH, PushTexts.localizedName(), actionContext);
        // 16777221 is SWT.PAGE_UP, mirroring Pull's PageDown: ALT+PageUp and CTRL+PageUp.
        pushItem.setShortcut(65536, 16777221, 262144, 16777221);
        pushItem.addIcon(Icons.push(), PushTexts.name(), PushTexts.originDescription());

        MenuItemStructure pushToItem = remoteMenu.addItem(ActionIds.PUSH_TO, PushTexts.localizedPushToName(), actionContext);
        // Push To mirrors Fetch's modifiers (ALT|SHIFT, CTRL|SHIFT) on PageUp.
        pushToItem.setShortcut(196608, 16777221, 393216, 16777221);
        pushToItem.addIcon(Icons.push(), PushTexts.pushToName(), PushTexts.pushToDescription());

        // If the feature is off, PUSH_TO_GERRIT has no menu item. collectChangesActions still asks
        // for it, and its null result is dropped there.
        if (featureEnabled) {
            String menuText = PushTexts.localizedPushToGerrit();
            MenuItemStructure pushToGerritItem = remoteMenu.addItem(ActionIds.PUSH_TO_GERRIT, menuText, actionContext);
            pushToGerritItem.setShortcut(KeyModifiers.PRIMARY | 0x20000 | 0x10000, 85);
            pushToGerritItem.addIcon(Icons.push(), PushTexts.pushGerritName(), PushTexts.pushToGerritDescription());
        }

        remoteMenu.addItem(ActionIds.PUSH_COMMITS, PushTexts.localizedPushCommitsName(), actionContext);

        remoteMenu.addSeparator();
        remoteMenu.addItem(ActionIds.ADD_REMOTE, RemoteTexts.localizedAddName(), actionContext);
        MenuItemStructure renameRepositoryItem = remoteMenu.addItem(ActionIds.RENAME_REMOTE, RemoteTexts.localizedRenameName(), actionContext);
        renameRepositoryItem.setShortcut(0, 16777227);
        remoteMenu.addItem(ActionIds.DELETE_REMOTE, RemoteTexts.localizedDeleteName(), actionContext);

        remoteMenu.addSeparator();
        remoteMenu.addSubMenu(createSubmodulesMenu(actionContext));

        remoteMenu.addSeparator();
        remoteMenu.addItem(ActionIds.SET_DEPTH, RemoteTexts.localizedSetDepthName(), actionContext);
        remoteMenu.addItem(ActionIds.REMOTE_PROPERTIES, RemoteTexts.localizedPropertiesName(), actionContext);

        return remoteMenu;
    }

    public static MenuStructure createHelpMenu(ShortcutRegistrar actionContext) {
        MenuStructure helpMenu = new MenuStructure(MenuStrings.helpMenuTitle());

        helpMenu.addItem(HelpMenuEntry.ID, HelpMenuEntry.LABEL, actionContext).setAccelerator(HelpMenuEntry.ACCELERATOR);

        MenuItemStructure findObjectItem = helpMenu.addItem(ActionIds.FIND_OBJECT, MenuLabels.appendEllipsis("Find Object"), actionContext);
        findObjectItem.setAccelerator(Accelerator.create(KeyModifiers.PRIMARY, 80));

        helpMenu.addItem(ActionIds.WEBSITE, OpenWebsiteAction.siteName, actionContext);
        helpMenu.addItem(ActionIds.ONLINE_DOCUMENTATION, "Online Documentation", actionContext);

        String menuText = ContactSupportFeedback.getLabel();
        helpMenu.addItem(ActionIds.CONTACT_SUPPORT, menuText, actionContext);

        helpMenu.addSeparator();
        helpMenu.addItem(ActionIds.CHECK_FOR_NEW_VERSION, UpdateStrings.getCheckNewVersionLabel(), actionContext);
        helpMenu.addItem(ActionIds.CHECK_FOR_LATEST_BUILD, UpdateStrings.getCheckLatestBuildLabel(), actionContext);

        helpMenu.addSeparator();
        String registerText = RegisterTexts.registerTitle();
        helpMenu.addItem(ActionIds.REGISTER, registerText, actionContext);

        if (!Platform2.isMac()) {
            String licenseText = LicenseAction.title6;
            helpMenu.addItem(ActionIds.LICENSE, licenseText, actionContext);

            String aboutText = AboutTexts.aboutTitle();
            helpMenu.addItem(ActionIds.ABOUT, aboutText, actionContext);
        }

        return helpMenu;
    }

    public static MenuStructure createDebugMenu(ShortcutRegistrar actionContext) {
        MenuStructure debugMenu = new MenuStructure("Debug");
        debugMenu.addItem(ActionIds.CREATE_THREAD_DUMPS, "Create Periodical Thread Dumps", actionContext);
        debugMenu.addItem(ActionIds.LOG_OPEN_REPOSITORIES, "Log Open Repositories", actionContext);
        debugMenu.addItem(ActionIds.START_TRACING_REFRESHING, "Starting Tracing Refreshing", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.LOG_FILE_MONITOR_EVENTS, "Log File Monitor Events", actionContext);
        debugMenu.addItem(ActionIds.LOG_FILE_MONITOR_STATE, "Log File Monitor State", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.CREATE_HEAP_DUMP, "Create Heap Dump", actionContext);
        debugMenu.addItem(ActionIds.RUN_GC, "Run GC", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.THROW_VISIBLE_EXCEPTION, "Throw Visible Exception", actionContext);
        debugMenu.addItem(ActionIds.THROW_SILENT_EXCEPTION, "Throw Silent Exception", actionContext);
        debugMenu.addItem(ActionIds.NATIVE_CRASH, "Native Crash", actionContext);
        debugMenu.addItem(ActionIds.ALLOCATE_RAM, "Allocate RAM", actionContext);
        debugMenu.addItem(ActionIds.START_ENDLESS_OPERATION, "Start Endless Operation", actionContext);

        return debugMenu;
    }

    public static MenuStructure createGitMenu(ShortcutRegistrar actionRegistry) {
        MenuStructure gitMenu = new MenuStructure(MenuStrings.branchMenuTitle());
        gitMenu.addSubMenu(createGitFlowMenu(actionRegistry));

        MenuItemStructure checkoutItem = gitMenu.addItem(ActionIds.CHECKOUT, ActionTexts.getLocalizedLabel(), actionRegistry);
        checkoutItem.setShortcut(KeyModifiers.PRIMARY, 71);
        checkoutItem.addIcon(Icons.checkout(), ActionTexts.getBaseLabel(), ActionTexts.getTooltip());

        gitMenu.addSeparator();
        MenuItemStructure mergeItem = gitMenu.addItem(ActionIds.MERGE, MergeTexts.localizedName(), actionRegistry);
        // CTRL (262144)+'M'. The second pair is 0,0, unlike Pull or Push, which give two real
        // bindings.
        mergeItem.setShortcut(262144, 77, 0, 0);
        mergeItem.addIcon(Icons.merge(), MergeTexts.name(), MergeTexts.description());

        MenuItemStructure cherryPickItem = gitMenu.addItem(ActionIds.CHERRY_PICK, CherryPickTexts.localizedName(), actionRegistry);
        // CTRL|SHIFT (393216)+'M'.
        cherryPickItem.setShortcut(393216, 77, 0, 0);
        cherryPickItem.addIcon(Icons.cherryPick(), CherryPickTexts.name(), CherryPickTexts.description());

        MenuItemStructure revertItem = gitMenu.addItem(ActionIds.REVERT, RevertTexts.localizedName(), actionRegistry);
        // CTRL|ALT (327680)+'M'. Merge, Cherry-Pick and Revert share 'M' and differ only in their
        // modifiers.
        revertItem.setShortcut(327680, 77, 0, 0);
        revertItem.addIcon(Icons.revert(), RevertTexts.name(), RevertTexts.description());

        gitMenu.addSubMenu(createRebaseMenu(actionRegistry));
        MenuItemStructure abortItem = gitMenu.addItem(ActionIds.ABORT_MERGE, MergeTexts.abortName(), actionRegistry);
        abortItem.addIcon(Icons.abortMerge(), MergeTexts.abortLabel(), MergeTexts.abortDescription());

        gitMenu.addSeparator();
        MenuItemStructure createBranchItem = gitMenu.addItem(ActionIds.ADD_BRANCH, BranchStrings.getAddBranchLabel(), actionRegistry);
        // 16777232 is SWT.F7. Add Tag below uses SHIFT+F7.
        createBranchItem.setShortcut(0, 16777232);
        createBranchItem.addIcon(Icons.addBranch(), BranchStrings.getBranchLabel(), BranchStrings.getAddBranchDescription());

        MenuItemStructure createTagItem = gitMenu.addItem(ActionIds.ADD_TAG, BranchStrings.getAddTagLabel(), actionRegistry);
        createTagItem.setShortcut(131072, 16777232);
        createTagItem.addIcon(Icons.addTag(), BranchStrings.getAddTagTitle(), BranchStrings.getAddTagDescription());

        MenuItemStructure renameItem = gitMenu.addItem(ActionIds.RENAME_BRANCH, BranchStrings.getRenameLabel(), actionRegistry);
        renameItem.setShortcut(0, 16777227);
        gitMenu.addItem(ActionIds.CLOSE_BRANCH, BranchStrings.getCloseLabel(), actionRegistry);
        gitMenu.addItem(ActionIds.DELETE_BRANCH, BranchStrings.getDeleteLabel(), actionRegistry);

        gitMenu.addSeparator();
        gitMenu.addItem(ActionIds.CHANGE_PHASE, MenuLabels.appendEllipsis("Change Phase"), actionRegistry);
        gitMenu.addItem(ActionIds.MODIFY_AUTHOR, ModifyAuthorTexts.label(), actionRegistry);

        gitMenu.addSeparator();
        gitMenu.addItem(ActionIds.SET_TRACKED_BRANCH, BranchStrings.getSetTrackedBranchLabel(), actionRegistry);
        gitMenu.addItem(ActionIds.STOP_TRACKING, BranchStrings.getStopTrackingLabel(), actionRegistry);

        return gitMenu;
    }

    public static MenuStructure createOpenMenu(ShortcutRegistrar actionContext, boolean inWorkingTreeContext) {
        MenuStructure openMenu = new MenuStructure(MenuStrings.openMenuTitle());
        MenuItemStructure openItem;

        // Only the label changes with the flag; the action id stays OPEN.
        String openText = inWorkingTreeContext ? "Open from Working Tree" : OpenFilesTexts.openName();
        openMenu.addItem(ActionIds.OPEN, openText, actionContext);

        openItem = openMenu.addItem(ActionIds.SHOW_CHANGES, ShowChangesLabels.getDefaultText(), actionContext);
        // 16777229 is SWT.F4. Compare with Working Tree uses SHIFT+F4.
        openItem.setShortcut(0, 16777229);
        openItem.addIcon(Icons.showChanges(), ShowChangesLabels.getChangesText(), ShowChangesLabels.getShowChangesDescription());

        String commitVsWorkingCopy = HistoryTexts.compareWithWorkingTreeCaption();
        openItem = openMenu.addItem(ActionIds.COMPARE_WITH_WORKING_TREE, commitVsWorkingCopy, actionContext);
        openItem.setShortcut(131072, 16777229);

        String saveAsText = MenuLabels.appendEllipsis("Save As");
        openItem = openMenu.addItem(ActionIds.SAVE_AS, saveAsText, actionContext);
        openItem.setShortcut(KeyModifiers.PRIMARY, 83);

        openMenu.addSeparator();

        openItem = openMenu.addItem(ActionIds.CONFLICT_SOLVER, ConflictSolverLabels.getConflictSolverText(), actionContext);
        openItem.addIcon(ConflictSolverIcons.conflictSolver(), "Conflict Solver", "Open the Conflict Solver (or configured external merge tool) to resolve conflicts.");

        openItem = openMenu.addItem(ActionIds.LOG, "Log", actionContext);
        openItem.setShortcut(KeyModifiers.PRIMARY, 76);
        openItem.addIcon(Icons.log(), "Log Selection", HistoryTexts.fileHistoryDescription());

        openItem = openMenu.addItem(ActionIds.BLAME, BlameTexts.localizedBlameName(), actionContext);
        openItem.setShortcut(KeyModifiers.PRIMARY | 0x20000, 76);
        openItem.addIcon(Icons.blame(), BlameTexts.blameName(), BlameTexts.blameDescription());

        openItem = openMenu.addItem(ActionIds.INVESTIGATE, BlameTexts.localizedInvestigateName(), actionContext);
        // ALT|PRIMARY|SHIFT + 'L' completes the L family: Log is PRIMARY, Blame adds SHIFT, and
        // Investigate adds ALT as well.
        openItem.setShortcut(0x10000 | KeyModifiers.PRIMARY | 0x20000, 76);
        openItem.addIcon(Icons.investigate(), BlameTexts.investigateName(), BlameTexts.investigateDescription());

        return openMenu;
    }

    /**
     * Each call returns a new structure. When crissCross is true, only the log-window button is
     * left out.
     */
    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createToolbar(boolean crissCross) {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.PULL);
        tb.addAction(ActionIds.SYNC);
        tb.addAction(ActionIds.PUSH);
        // The boolean is passed straight to ToolBarStructure; its meaning is defined there, not
        // here.
        tb.addSeparator(false);

        tb.addAction(ActionIds.GIT_FLOW);
        tb.addSeparator(false);

        tb.addAction(ActionIds.MERGE);
        tb.addAction(ActionIds.REBASE_HEAD_TO);
        tb.addAction(ActionIds.COMMIT);
        tb.addAction(ActionIds.ABORT_MERGE);
        tb.addSeparator(true);

        tb.addAction(ActionIds.STAGE);
        tb.addAction(ActionIds.INDEX_EDITOR);
        tb.addAction(ActionIds.UNSTAGE);
        tb.addSeparator(false);

        tb.addAction(ActionIds.DISCARD);
        tb.addSeparator(false);

        tb.addAction(ActionIds.SAVE_STASH);
        tb.addAction(ActionIds.APPLY_STASH);
        tb.addSeparator(true);

        tb.addAction(ActionIds.ADD_TAG);
        tb.addSeparator(true);

        if (!crissCross) {
            tb.addAction(ActionIds.SHOW_LOG_WINDOW);
        }

        tb.addAction(ActionIds.BLAME);
        tb.addAction(ActionIds.INVESTIGATE);
        tb.addSeparator(true);

        tb.addAction(ActionIds.MAIN_PERSPECTIVE);
        tb.addAction(ActionIds.REVIEW_PERSPECTIVE);

        return tb;
    }

    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createDefaultToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.PULL);
        tb.addAction(ActionIds.PUSH);
        tb.addSeparator(false);

        tb.addAction(ActionIds.MERGE);
        tb.addAction(ActionIds.REBASE_HEAD_TO);
        tb.addAction(ActionIds.COMMIT);
        tb.addSeparator(true);

        tb.addAction(ActionIds.ADD);
        tb.addAction(ActionIds.REMOVE);
        tb.addSeparator(false);

        tb.addAction(ActionIds.DISCARD);
        tb.addAction(ActionIds.DELETE);
        tb.addSeparator(false);

        tb.addAction(ActionIds.SAVE_STASH);
        tb.addAction(ActionIds.APPLY_STASH);
        tb.addSeparator(true);

        tb.addAction(ActionIds.LOG);
        tb.addAction(ActionIds.BLAME);
        tb.addSeparator(true);

        tb.addAction(ActionIds.MAIN_PERSPECTIVE);
        tb.addAction(ActionIds.REVIEW_PERSPECTIVE);

        return tb;
    }

    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createMinimalToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.CHECKOUT);
        tb.addAction(ActionIds.CLOSE_BRANCH);
        tb.addSeparator(true);

        tb.addAction(ActionIds.MERGE);
        tb.addAction(ActionIds.CHERRY_PICK);
        tb.addAction(ActionIds.REVERT);
        tb.addAction(ActionIds.REBASE_HEAD_TO);
        tb.addAction(ActionIds.RESET);
        tb.addSeparator(true);

        tb.addAction(ActionIds.ADD_TAG);
        tb.addSeparator(true);

        tb.addAction(ActionIds.BLAME);
        tb.addSeparator(true);

        tb.addAction(ActionIds.MAIN_PERSPECTIVE);
        tb.addAction(ActionIds.REVIEW_PERSPECTIVE);

        return tb;
    }

    public static void addNewWindowItem(MenuStructure menu, ShortcutRegistrar actionContext) {
        MenuItemStructure os_menu_newwindow = menu.addItem(ActionIds.NEW_WINDOW, "New Window", actionContext);
        os_menu_newwindow.setShortcut(KeyModifiers.PRIMARY, 78);
    }

    public static void addRepositoryItems(MenuBuilder2 menuBar, ShortcutRegistrar sharedIds2) {
        MenuStructure repoMenu = menuBar.addSubMenu("Repositories");

        repoMenu.addItem(ActionIds.CLOSE_REPOSITORY, "Close", sharedIds2);

        repoMenu.addItem(ActionIds.TOGGLE_FAVORITE, "Toggle Favorite", sharedIds2);
        repoMenu.addItem(ActionIds.OPEN_SELECTED_REPOSITORY, "Open Repository", sharedIds2);
        repoMenu.addItem(ActionIds.OPEN_REPOSITORY_IN_NEW_WINDOW, "Open Repository in New Window", sharedIds2);

        MenuItemStructure removeRepoItem = repoMenu.addItem(ActionIds.REMOVE_REPOSITORY, MenuLabels.appendEllipsis("Remove"), sharedIds2);
        removeRepoItem.setShortcut(0, KeyModifiers.DELETE_KEY);

        MenuItemStructure renameRepoItem = repoMenu.addItem(ActionIds.RENAME_REPOSITORY, MenuLabels.appendEllipsis("Rename"), sharedIds2);
        renameRepoItem.setShortcut(0, 16777227);
    }

    /**
     * These ids must match the items added in addRepositoryItems. The returned set is unmodifiable
     * and built fresh on each call.
     */
    public static Set getRepositoryActionIds() {
        Collection col = Arrays.asList(ActionIds.CLOSE_REPOSITORY, ActionIds.TOGGLE_FAVORITE, ActionIds.OPEN_SELECTED_REPOSITORY,
                ActionIds.OPEN_REPOSITORY_IN_NEW_WINDOW, ActionIds.REMOVE_REPOSITORY, ActionIds.RENAME_REPOSITORY);
        // The HashSet removes duplicates and does not keep the listed order.
        return Collections.unmodifiableSet(new HashSet(col));
    }

    // ---- Constructor ----

    public MenuFactory(@org.jetbrains.annotations.NotNull Toggle crissCross)
    {
        this.actionContext = new ActionRegistry2();
        this.model = crissCross;
        // buildMenuBar reads this.model, so the toggle must be assigned on the line above before
        // this call. The menu bar is built once here, so flipping the toggle later does not add or
        // remove the pull-request menu.
        this.menuBar = buildMenuBar(this.actionContext);
        this.toolbar = createHeaderToolbar();
        addRepositoryItems(this.menuBar, this.actionContext);
        // The paths are collected after the repository items are added but before the Changes menu
        // is attached below. Changes-menu entries therefore never get a path in this map.
        Map paths = ActionPathCollector.collectActions(this.menuBar, this.actionContext);
        // The lambda returns whatever the map holds. For any id the collector did not record,
        // which includes every Changes-menu entry, Map.get yields null.
        this.labelResolver = (ActionId actionId) -> (String) paths.get(actionId);
        // This must stay after collectActions; moving it earlier would put the Changes entries
        // into the label map.
        this.changesMenu = addChangesMenu(this.menuBar, this.actionContext);
    }

    // ---- Public shared actions ----

    public Set getGlobalActionIds() {
        Set globalIds = new HashSet();

        globalIds.add(ActionIds.ABOUT);
        globalIds.add(ActionIds.CONTACT_SUPPORT);

        globalIds.add(ActionIds.ALLOCATE_RAM);

        globalIds.add(ActionIds.CREATE_THREAD_DUMPS);
        globalIds.add(ActionIds.CREATE_HEAP_DUMP);
        globalIds.add(ActionIds.START_TRACING_REFRESHING);
        globalIds.add(ActionIds.START_ENDLESS_OPERATION);

        globalIds.add(ActionIds.LOG_OPEN_REPOSITORIES);

        globalIds.add(ActionIds.LOG_FILE_MONITOR_EVENTS);
        globalIds.add(ActionIds.LOG_FILE_MONITOR_STATE);

        globalIds.add(ActionIds.RUN_GC);

        globalIds.add(ActionIds.THROW_VISIBLE_EXCEPTION);
        globalIds.add(ActionIds.THROW_SILENT_EXCEPTION);

        globalIds.add(ActionIds.OPEN_WORKING_TREE);
        globalIds.add(ActionIds.OPEN_ROOT_LOG);

        globalIds.add(ActionIds.SHOW_LOG_WINDOW);
        globalIds.add(ActionIds.GLOBAL_WINDOW_ACTION);

        globalIds.add(ActionIds.EXIT);
        globalIds.add(ActionIds.LICENSE);
        globalIds.add(ActionIds.WEBSITE);

        globalIds.add(ActionIds.PREFERENCES);

        return Collections.unmodifiableSet(globalIds);
    }

    @org.jetbrains.annotations.NotNull
    public ActionRegistry2 getActionContext()
    {
        return this.actionContext;
    }

    @org.jetbrains.annotations.NotNull
    public MenuBuilder2 getMenuBar()
    {
        return this.menuBar;
    }

    @org.jetbrains.annotations.NotNull
    public MenuItemNamer getLabelResolver()
    {
        return this.labelResolver;
    }

    @org.jetbrains.annotations.NotNull
    public ToolBarStructure getToolbar()
    {
        return this.toolbar;
    }

    /**
     * The toolbar structure is built once per call and captured by the lambda. Each builder the
     * binding is applied to is filled from the same instance.
     */
    public ToolbarContentBuilder createToolbarBinding(ActionLookup actionLookup) {
        ToolBarStructure toolbar = new ToolBarStructure();
        toolbar.addAction(ActionIds.RELOAD_CHANGES);
        toolbar.addAction(ActionIds.REVERT_CHANGES);
        toolbar.addSeparator(false);
        DiffNavigationActions.addDiffNavigation(toolbar);

        return (builder) -> {
            toolbar.addFiltered(builder, actionLookup);
            builder.setMenuFiller((MenuFiller) (binding) -> {
                    // Each time the menu is filled, the Changes menu built in the constructor is
                    // replayed through a new adapter bound to this binding.
                    this.changesMenu.accept(new ReorderAdapter(this, binding, actionLookup));
            });
        };
    }

    /**
     * find may return null for ids that have no action. Every such null collapses into one entry,
     * which is removed at the end. The HashSet also merges repeated actions and gives no ordering.
     */
    public Collection collectChangesActions(ActionLookup actionContext) {
        Collection col = new HashSet();
        col.add(actionContext.find(ActionIds.ADD_BRANCH));
        col.add(actionContext.find(ActionIds.ADD_TAG));
        col.add(actionContext.find(ActionIds.COPY_ID));
        col.add(actionContext.find(ActionIds.SAVE_STASH));
        col.add(actionContext.find(ActionIds.START_FEATURE));
        col.add(actionContext.find(ActionIds.START_HOTFIX));
        col.add(actionContext.find(ActionIds.RESET));
        col.add(actionContext.find(ActionIds.APPLY_STASH));
        col.add(actionContext.find(ActionIds.CHECKOUT));
        col.add(actionContext.find(ActionIds.INTEGRATE_DEVELOP));
        col.add(actionContext.find(ActionIds.FINISH_FEATURE));
        col.add(actionContext.find(ActionIds.FINISH_HOTFIX));
        col.add(actionContext.find(ActionIds.FINISH_RELEASE));
        col.add(actionContext.find(ActionIds.MERGE));
        col.add(actionContext.find(ActionIds.REBASE_HEAD_TO));
        col.add(actionContext.find(ActionIds.PUSH));
        col.add(actionContext.find(ActionIds.PUSH_TO));
        col.add(actionContext.find(ActionIds.PUSH_TO_GERRIT));
        col.add(actionContext.find(ActionIds.CREATE_PULL_REQUEST));
        col.add(actionContext.find(ActionIds.LOG));
        col.add(actionContext.find(ActionIds.RENAME_BRANCH));
        col.add(actionContext.find(ActionIds.CLOSE_BRANCH));
        col.add(actionContext.find(ActionIds.DELETE_BRANCH));
        col.add(actionContext.find(ActionIds.SET_TRACKED_BRANCH));
        col.add(actionContext.find(ActionIds.STOP_TRACKING));
        col.add(actionContext.find(ActionIds.PULL));
        col.add(actionContext.find(ActionIds.FETCH_MORE));
        col.add(actionContext.find(ActionIds.RENAME_REMOTE));
        col.add(actionContext.find(ActionIds.DELETE_REMOTE));
        col.add(actionContext.find(ActionIds.DROP_STASH));
        col.add(actionContext.find(ActionIds.RENAME_STASH));
        col.add(actionContext.find(ActionIds.SET_DEPTH));
        col.add(actionContext.find(ActionIds.REMOTE_PROPERTIES));
        // This drops the single null left by ids that could not be found, so callers never see
        // null elements.
        col.remove(null);

        return col;
    }

    public MenuPopulator createSelectionHandler(ActionLookup actionLookup) {
        return new ReorderMenu(this, actionLookup);
    }

    /**
     * Same contract as collectChangesActions: ids that are not found are dropped, duplicates are
     * merged, and there is no order.
     */
    public Collection collectCommitActions(ActionLookup actionContext) {
        Collection col = new HashSet();
        col.add(actionContext.find(ActionIds.LOG));
        col.add(actionContext.find(ActionIds.EDIT_COMMIT_MESSAGE));
        col.add(actionContext.find(ActionIds.EDIT_AUTHOR));
        col.add(actionContext.find(ActionIds.SQUASH_COMMITS));
        col.add(actionContext.find(ActionIds.ADD_BRANCH));
        col.add(actionContext.find(ActionIds.ADD_TAG));
        col.add(actionContext.find(ActionIds.CHECKOUT));
        col.add(actionContext.find(ActionIds.MERGE));
        col.add(actionContext.find(ActionIds.CHERRY_PICK));
        col.add(actionContext.find(ActionIds.REVERT));
        col.add(actionContext.find(ActionIds.REBASE_HEAD_TO));
        col.add(actionContext.find(ActionIds.PUSH_COMMITS));

        col.add(actionContext.find(ActionIds.RESET));

        col.add(actionContext.find(ActionIds.COPY_MESSAGE));
        col.add(actionContext.find(ActionIds.COPY_ID));
        col.remove(null);

        return col;
    }

    private ToolBarStructure createHeaderToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.CLEAR_OUTPUT);

        return tb;
    }

    /**
     * The order of addItem calls is the left-to-right menu-bar order. The separator comes before
     * the Repositories and Branches menus, which are added through addMenu.
     */
    private MenuBuilder2 buildMenuBar(ShortcutRegistrar actionContext) {
        MenuBuilder2 menuBarStructure = new MenuBuilder2();

        menuBarStructure.addItem(createFileMenu(actionContext, false));
        menuBarStructure.addItem(createFilesMenu(actionContext));
        menuBarStructure.addItem(createViewOptionsMenu(actionContext));
        menuBarStructure.addItem(createRemoteMenu(actionContext));
        menuBarStructure.addItem(createActionsMenu(actionContext, false));
        menuBarStructure.addItem(createGitMenu(actionContext));
        menuBarStructure.addItem(createOpenMenu(actionContext, false));
        menuBarStructure.addItem(createToolsMenu());

        // The pull-request menu is inserted only when the toggle is on at construction time. It
        // sits between Tools and Window.
        if (this.model.isOn()) {
            menuBarStructure.addItem(createPullRequestMenu(actionContext));
        }

        menuBarStructure.addItem(createWindowMenu(actionContext));
        menuBarStructure.addItem(createHelpMenu(actionContext));
        menuBarStructure.addItem(createDebugMenu(actionContext));
        menuBarStructure.addSeparator();

        addRepositoriesMenu(menuBarStructure, actionContext);
        addBranchesMenu(menuBarStructure, actionContext);

        return menuBarStructure;
    }

    private MenuStructure createPullRequestMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure pullRequestMenu = new MenuStructure(MenuStrings.pullRequestMenuTitle());

        pullRequestMenu.addItem(ActionIds.CREATE_PULL_REQUEST, MenuLabels.appendEllipsis("Create Pull Request"), shortcutRegistrar);

        pullRequestMenu.addSeparator();
        pullRequestMenu.addItem(ActionIds.PULL_REQUEST_SYNC, "Sync", shortcutRegistrar);

        pullRequestMenu.addSeparator();
        pullRequestMenu.addItem(ActionIds.PULL_REQUEST_CONFIGURE, MenuLabels.appendEllipsis("Configure"), shortcutRegistrar);

        pullRequestMenu.addItem(ActionIds.PULL_REQUEST_DUMP_DATABASE, "Dump Database", shortcutRegistrar);

        return pullRequestMenu;
    }

    private MenuStructure createFilesMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure group = new MenuStructure(MenuStrings.editMenuTitle());
        group.addItem(ActionIds.FILTER_FILES, "Filter Files", shortcutRegistrar).setShortcut(KeyModifiers.PRIMARY, 70);
        group.addSeparator();
        // PRIMARY + 131072 (SHIFT) + 'A'.
        group.addItem(ActionIds.SELECT_COMMITTABLE_FILES, FileDialogTitles.getCommittableFilesTitle(), shortcutRegistrar).setShortcut(KeyModifiers.PRIMARY + 131072, 65);
        group.addItem(ActionIds.SELECT_DIRECTORY, FileDialogTitles.getDirectoryTitle(), shortcutRegistrar);
        group.addItem(ActionIds.SELECT_REPOSITORY_ROOT, "Select Repository Root", shortcutRegistrar);
        group.addSeparator();
        group.addItem(ActionIds.COPY_NAME, "Copy Name", shortcutRegistrar);
        // The first pair is ALT+INSERT (16777225). The second is 4456448 = COMMAND|CTRL with 'C'
        // (67).
        group.addItem(ActionIds.COPY_PATH, "Copy Path", shortcutRegistrar).setShortcut(65536, 16777225, 4456448, 67);
        CopyPathAction3.applyShortcuts(group.addItem(ActionIds.COPY_RELATIVE_PATH, "Copy Relative Path", shortcutRegistrar));
        group.addItem(ActionIds.COPY_MESSAGE, "Copy Message", shortcutRegistrar);
        group.addItem(ActionIds.COPY_ID, "Copy ID", shortcutRegistrar);

        group.addSeparator();
        CommandOutputManager.addClearOutputButton(ActionIds.CLEAR_OUTPUT, group, shortcutRegistrar);

        group.addSeparator();
        group.addItem(ActionIds.CUSTOMIZE, MenuLabels.appendEllipsis("Customize"), shortcutRegistrar);

        if (!Platform2.isMac()) {
            // PRIMARY+',' (44). Off macOS only, since on macOS the application menu supplies
            // Preferences.
            group.addItem(ActionIds.PREFERENCES, PreferencesStrings.getTitle(), shortcutRegistrar).setShortcut(KeyModifiers.PRIMARY, 44);
        }

        return group;
    }

    private MenuStructure createViewOptionsMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure menu = new MenuStructure(MenuStrings.viewMenuTitle());

        ComparePreview.bindKeys(menu, shortcutRegistrar);
        menu.addSeparator();

        // 16777230 is SWT.F5. Reload in the Changes menu uses SHIFT+F5.
        menu.addItem(ActionIds.REFRESH, "Refresh", shortcutRegistrar)
                .setShortcut(0, 16777230)
                .addIcon(Icons.refresh(), "Refresh", "Refresh local state.");
        menu.addItem(ActionIds.SHOW_TOOLBAR, "Show Toolbar", shortcutRegistrar);

        menu.addSeparator();
        menu.addItem(ActionIds.FILTER_MIXED, "Mixed", shortcutRegistrar);
        menu.addItem(ActionIds.FILTER_ONLY_INDEX, "Only Index", shortcutRegistrar).addIcon(Icons.index(false), "Show only staged files.");
        menu.addItem(ActionIds.FILTER_ONLY_WORKING_TREE, "Only Working Tree", shortcutRegistrar).addIcon(Icons.workingTree(false), "Show only working tree files.");

        menu.addSeparator();
        // Files from Subdirectories and the Show toggles below take PRIMARY with the digits '0' to
        // '8' (48 to 56). A new entry must not reuse one of these.
        menu.addItem(ActionIds.FILES_FROM_SUBDIRECTORIES, "Files from Subdirectories", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 48)
                .addIcon(Icons.subdirectories(), "If selected, files from subdirectories are shown.");

        menu.addSeparator();
        menu.addItem(ActionIds.SHOW_UNCHANGED_FILES, "Show Unchanged Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 49)
                .addIcon(Icons.unchangedFiles(), "If selected, unchanged files will be shown.");
        menu.addItem(ActionIds.SHOW_UNVERSIONED_FILES, "Show Unversioned Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 50)
                .addIcon(Icons.unversionedFiles(), "If selected, not yet version controlled files will be shown.");
        menu.addItem(ActionIds.SHOW_IGNORED_FILES, "Show Ignored Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 51)
                .addIcon(Icons.ignoredFiles(), "If selected, ignored files will be shown.");
        menu.addItem(ActionIds.SHOW_STAGED_FILES, "Show Staged Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 52)
                .addIcon(Icons.stagedFiles(), "If selected, files with staged (Index) changes and without working tree changes will be shown.");
        menu.addItem(ActionIds.SHOW_ASSUME_UNCHANGED_FILES, "Show Assume-Unchanged Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 53)
                .addIcon(Icons.assumeUnchangedFiles(), "If selected, files having the 'assume-unchanged' flag will be shown.");
        menu.addItem(ActionIds.SHOW_SKIPPED_FILES, "Show Skipped Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 54)
                .addIcon(Icons.skippedFiles(), "If selected, skipped files will be shown.");
        menu.addItem(ActionIds.SHOW_RENAME_SOURCE_FILES, "Show Rename Source Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 55)
                .addIcon(Icons.renameSourceFiles(), "If selected, removed/missing source files of detected renames will be shown.");
        menu.addItem(ActionIds.SHOW_FILES_FROM_SUBMODULES, "Show Files From Submodules", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY, 56)
                .addIcon(Icons.submoduleFiles(), "If selected, files from submodules will be shown.");

        AbstractWindow.addFullScreenMenu(menu, shortcutRegistrar);

        return menu;
    }

    private MenuStructure addChangesMenu(MenuBuilder2 menuBar, ShortcutRegistrar shortcutRegistrar) {
        MenuStructure changesMenu = menuBar.addMenu("Changes");

        MenuItemStructure item = changesMenu.addItem(ActionIds.RELOAD_CHANGES, "Reload", shortcutRegistrar);
        // SHIFT (131072)+F5, next to the plain F5 used for Refresh.
        item.setShortcut(131072, 16777230);
        item.addIcon(CompareIcons.getRefreshIcon(), "Reload the previewed file contents.");

        String revertText = ChangesViewTexts.revertName();
        item = changesMenu.addItem(ActionIds.REVERT_CHANGES, revertText, shortcutRegistrar);
        item.addIcon(CompareIcons.getUndoIcon(), ChangesViewTexts.revertDescription());

        changesMenu.addSeparator();

        item = changesMenu.addItem(ActionIds.CHANGES_INDEX_VS_HEAD, ChangesCompareMode.INDEX_VS_HEAD.getLabel(), shortcutRegistrar);
        item.addIcon(Icons.stagedFiles(), "Show changes between index (staged state) and HEAD (repository state).");

        item = changesMenu.addItem(ActionIds.CHANGES_WORKING_TREE_VS_INDEX, ChangesCompareMode.WORKING_TREE_VS_INDEX.getLabel(), shortcutRegistrar);
        item.addIcon(Icons.unversionedFiles(), "Show changes between local file (working tree) and Index (staged state).");

        changesMenu.addItem(ActionIds.CHANGES_AUTOMATIC, "Automatic", shortcutRegistrar);

        changesMenu.addSeparator();
        ComparePreview.bindWhitespaceOptions(changesMenu, shortcutRegistrar);

        changesMenu.addSeparator();
        ComparePreview.bindDisplayOptions(changesMenu, shortcutRegistrar);

        changesMenu.addSeparator();
        ChangesViewOptions.addOptions(changesMenu, shortcutRegistrar);

        return changesMenu;
    }

    private MenuStructure createToolsMenu() {
        MenuStructure toolsMenu = new MenuStructure(MenuStrings.toolsMenuTitle());
        // This is only a placeholder id. The actual tool entries are supplied elsewhere under
        // "tools".
        toolsMenu.addItemId("tools");
        return toolsMenu;
    }

    private MenuStructure createWindowMenu(ShortcutRegistrar shortcutRegistrar) {
        final MenuStructure windows = new MenuStructure(MenuStrings.windowMenuTitle());
        // On macOS, New Window goes into the file menu instead (see createFileMenu), so it appears
        // exactly once on each platform.
        if (!Platform2.isMac()) {
            addNewWindowItem(windows, shortcutRegistrar);
        }

        MenuItemStructure item = windows.addItem(ActionIds.SHOW_LOG_WINDOW, "Show Log Window", shortcutRegistrar);
        item.addIcon(Icons.log(), "Log", HistoryTexts.repositoryHistoryDescription());
        // PRIMARY|SHIFT+'N' (78), while New Window is plain PRIMARY+'N'.
        item.setShortcut(KeyModifiers.PRIMARY | 0x20000, 78);

        AbstractWindow.addWindowMenu(windows, shortcutRegistrar);
        RestoreLayoutAction.registerShortcut(windows.addItem(ActionIds.MAXIMIZE_VIEW, "Maximize View", shortcutRegistrar));
        SaveLayoutAction.registerShortcut(windows.addItem(ActionIds.HIDE_VIEW, "Hide View", shortcutRegistrar));

        windows.addSeparator();
        // The view entries use PRIMARY|SHIFT with the digits '1' to '7'. These are kept apart from
        // the plain-PRIMARY digits used in the view-options menu.
        windows.addItem(ActionIds.SHOW_REPOSITORIES_VIEW, "Repositories", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 49);
        windows.addItem(ActionIds.SHOW_BRANCHES_VIEW, "Branches", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 50);
        windows.addItem(ActionIds.SHOW_FILES_VIEW, "Files", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 51);
        windows.addItem(ActionIds.SHOW_CHANGES_VIEW, "Changes", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 52);
        windows.addItem(ActionIds.SHOW_JOURNAL_VIEW, "Journal", shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 53);
        windows.addItem(ActionIds.SHOW_OUTPUT_VIEW, MenuStrings.outputViewTitle(), shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 54);
        windows.addItem(ActionIds.SHOW_GRAPH_VIEW, MenuStrings.graphViewTitle(), shortcutRegistrar)
                .setShortcut(KeyModifiers.PRIMARY | 0x20000, 55);

        windows.addSeparator();
        MenuItemStructure showDefaultPerspectiveItem = windows.addItem(ActionIds.MAIN_PERSPECTIVE, "Main Perspective", shortcutRegistrar);
        // CTRL|ALT (327680)+'1' and COMMAND|ALT (4259840 = 0x400000 + 0x10000)+'1'. Review uses
        // the same pairs with '2'.
        showDefaultPerspectiveItem.setShortcut(
                327680,
                49,
                4259840,
                49);
        showDefaultPerspectiveItem.addIcon(Icons.mainPerspective(), "Main", "Switch to the Main perspective.");

        MenuItemStructure showReviewPerspectiveItem = windows.addItem(ActionIds.REVIEW_PERSPECTIVE, "Review Perspective", shortcutRegistrar);
        showReviewPerspectiveItem.setShortcut(
                327680,
                50,
                4259840,
                50);
        showReviewPerspectiveItem.addIcon(Icons.reviewPerspective(), "Review", "Switch to the Review perspective.");

        windows.addSeparator();
        // This is a placeholder id at the end of the menu, after the last separator, for the
        // window list filled elsewhere.
        windows.addItemId("windows");

        return windows;
    }

    private static MenuStructure createLfsMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure lfsMenu = new MenuStructure("LFS");
        String str;

        str = MenuLabels.appendEllipsis("Install");
        lfsMenu.addItem(ActionIds.LFS_INSTALL, str, shortcutRegistrar);

        str = MenuLabels.appendEllipsis("Track");
        lfsMenu.addItem(ActionIds.LFS_TRACK, str, shortcutRegistrar);

        lfsMenu.addSeparator();
        lfsMenu.addItem(ActionIds.LFS_LOCK, "Lock", shortcutRegistrar);

        lfsMenu.addItem(ActionIds.LFS_UNLOCK, "Unlock", shortcutRegistrar);

        lfsMenu.addSeparator();
        str = MenuLabels.appendEllipsis("Prune");
        lfsMenu.addItem(ActionIds.LFS_PRUNE, str, shortcutRegistrar);

        return lfsMenu;
    }

    private static MenuStructure createEditGitConfigMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure editGitConfigMenu = new MenuStructure("Edit Git Config");
        editGitConfigMenu.addItem(ActionIds.EDIT_REPOSITORY_GIT_CONFIG, "Repository", shortcutRegistrar);

        editGitConfigMenu.addItem(ActionIds.EDIT_USER_GIT_CONFIG, "User", shortcutRegistrar);

        return editGitConfigMenu;
    }

    private static MenuStructure createSubmodulesMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure submoduleMenu = new MenuStructure(MenuStrings.submoduleMenuTitle());

        submoduleMenu.addItem(ActionIds.SUBMODULE_INITIALIZE, SubmoduleLabels.getInitializeText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.SUBMODULE_SYNCHRONIZE, SubmoduleLabels.getLocalizedSynchronizeText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.SUBMODULE_RESET, SubmoduleLabels.getLocalizedResetText(), shortcutRegistrar);

        submoduleMenu.addSeparator();
        submoduleMenu.addItem(ActionIds.SUBMODULE_ADD, SubmoduleLabels.getAddText(), shortcutRegistrar);

        submoduleMenu.addSeparator();
        String deactivateText = MenuLabels.appendEllipsis("Deactivate");
        submoduleMenu.addItem(ActionIds.SUBMODULE_DEACTIVATE, deactivateText, shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.SUBMODULE_DEINIT, SubmoduleLabels.getLocalizedDeinitText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.SUBMODULE_UNREGISTER, SubmoduleLabels.getLocalizedUnregisterActionText(), shortcutRegistrar);
        return submoduleMenu;
    }

    private static MenuStructure createBisectMenu(ShortcutRegistrar actionContext) {
        MenuStructure menu = new MenuStructure(BisectTexts.menuTitle());

        menu.addItem(ActionIds.BISECT_START, BisectTexts.startName(), actionContext);

        menu.addItem(ActionIds.BISECT_MARK_GOOD, BisectTexts.markGoodName(), actionContext);

        menu.addItem(ActionIds.BISECT_MARK_BAD, BisectTexts.markBadName(), actionContext);

        menu.addItem(ActionIds.BISECT_RESET, BisectTexts.resetName(), actionContext);

        return menu;
    }

    private static MenuStructure createGitFlowMenu(ShortcutRegistrar actionContext) {
        MenuStructure menu = new MenuStructure("Git-Flow");
        MenuItemStructure menuitemstructure;

        menuitemstructure = menu.addItem(ActionIds.GIT_FLOW, MenuLabels.appendEllipsis("Git-Flow"), actionContext);
        menuitemstructure.addIcon(Icons.gitFlowStart(), "Git-Flow", "Start or finish a new Git-Flow feature.");

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.START_FEATURE, MenuLabels.appendEllipsis("Start Feature"), actionContext);
        menuitemstructure.addIcon(Icons.gitFlowStart(), "Start", "Start a new Git-Flow feature.");

        menu.addItem(ActionIds.INTEGRATE_DEVELOP, MenuLabels.appendEllipsis("Integrate Develop"), actionContext);

        menuitemstructure = menu.addItem(ActionIds.FINISH_FEATURE, MenuLabels.appendEllipsis("Finish Feature"), actionContext);
        menuitemstructure.addIcon(Icons.gitFlowFinish(), "Finish", "Finish a Git-Flow feature.");

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.START_HOTFIX, MenuLabels.appendEllipsis("Start Hotfix"), actionContext);
        menuitemstructure.addIcon(Icons.hotfixStart(), "Start", "Start a new Git-Flow hotfix.");

        menuitemstructure = menu.addItem(ActionIds.FINISH_HOTFIX, MenuLabels.appendEllipsis("Finish Hotfix"), actionContext);
        menuitemstructure.addIcon(Icons.hotfixFinish(), "Finish", "Finish a Git-Flow hotfix.");

        menu.addSeparator();
        menu.addItem(ActionIds.START_RELEASE, MenuLabels.appendEllipsis("Start Release"), actionContext);

        menu.addItem(ActionIds.FINISH_RELEASE, MenuLabels.appendEllipsis("Finish Release"), actionContext);

        menu.addSeparator();
        menu.addItem(ActionIds.START_SUPPORT_BRANCH, MenuLabels.appendEllipsis("Start Support Branch"), actionContext);

        menu.addSeparator();
        menu.addItem(ActionIds.GIT_FLOW_CONFIGURE, MenuLabels.appendEllipsis("Configure"), actionContext);

        return menu;
    }

    private static MenuStructure createRebaseMenu(ShortcutRegistrar actionContext) {
        MenuStructure menu = new MenuStructure("Rebase");
        MenuItemStructure menuitemstructure;

        // The item label comes from rebaseHeadDescription, while the icon gets
        // localizedRebaseHeadTo and rebaseLabel. Keep these calls as they are when relabelling.
        menuitemstructure = menu.addItem(ActionIds.REBASE_HEAD_TO, RebaseTexts.rebaseHeadDescription(), actionContext);
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY, 68);
        menuitemstructure.addIcon(Icons.rebase(), RebaseTexts.localizedRebaseHeadTo(), RebaseTexts.rebaseLabel());

        menu.addItem(ActionIds.REBASE_CONTINUE, RebaseTexts.continueDescription(), actionContext);

        menu.addItem(ActionIds.REBASE_SKIP, RebaseTexts.skipDescription(), actionContext);

        menu.addItem(ActionIds.REBASE_ABORT, RebaseTexts.abortDescription(), actionContext);

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.REBASE_TO_HEAD, RebaseTexts.rebaseName(), actionContext);
        // PRIMARY|SHIFT+'D' (68), pairing with Rebase HEAD to on PRIMARY+'D'.
        menuitemstructure.setShortcut(KeyModifiers.PRIMARY | 0x20000, 68);

        menu.addItem(ActionIds.REBASE_INTERACTIVE, RebaseTexts.localizedInteractiveFrom(), actionContext);

        menu.addItem(ActionIds.MODIFY_OR_SPLIT_COMMIT, RebaseTexts.modifyOrSplitName(), actionContext);

        return menu;
    }
}
