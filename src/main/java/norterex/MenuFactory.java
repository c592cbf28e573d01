/*
 * Builds the application's menu bar, its submenus and several toolbar layouts as plain structures.
 * Each factory method creates a MenuStructure or ToolBarStructure, adds items keyed by ActionIds
 * with labels, icons and key strokes, and registers those shortcuts with the ShortcutRegistrar it
 * is given. The static builders can be used on their own. An instance assembles one full menu bar
 * in its constructor, keeps the shared ActionRegistry2 and derives a label resolver from the bar.
 * Later instance calls take an ActionLookup to turn ids into concrete actions for toolbars,
 * context menus and key bindings, and platform checks decide which menu holds the Mac and non-Mac
 * items.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.eclipse.swt.SWT;

/**
 * Factory for main menu, changes context menu and related structures.
 */
public final class MenuFactory {
    /**
     * Evaluated once, when the class is initialized, by creating a PushToGerritFeature just for
     * this check. Whether createRemoteMenu adds the Push to Gerrit item is therefore fixed for the
     * life of the process and cannot change between menu builds.
     */
    public static final boolean featureEnabled = new PushToGerritFeature().isEnabled();

    // ---- Fields ----

    private final ActionRegistry2 actionContext;
    /**
     * The toggle passed to the constructor. buildMenuBar reads it to decide whether the pull
     * request menu is added, and that is the only place in the class that reads it.
     */
    private final Toggle model;
    /**
     * The full menu bar, built once in the constructor. addRepositoryItems and addChangesMenu both
     * add to it after buildMenuBar has returned.
     */
    private final MenuBuilder2 menuBar;
    /**
     * Header toolbar that holds only the clear-output action. It is separate from the main toolbar
     * layouts returned by the static createToolbar methods.
     */
    private final ToolBarStructure toolbar;
    /**
     * Resolves an action id to the string that ActionPathCollector recorded for it while walking
     * the menu bar in the constructor.
     */
    private final MenuItemNamer labelResolver;
    /**
     * The Changes menu, which the constructor adds to the bar last. createToolbarBinding later
     * feeds it into the options menu of every toolbar binding it returns.
     */
    private final MenuStructure changesMenu;

    // ---- Menu creation based on features etc. ----

    // Key codes and modifier masks are raw SWT values.
    public static MenuStructure createFileMenu(ShortcutRegistrar actionContext, boolean includePrereleaseEntries) {
        // Builds the repository menu as groups split by separators: open, add/clone/search/close,
        // worktrees, then settings and the Git config submenu. Two spots depend on the platform.
        // On Mac the New Window item sits here, and createWindowMenu adds it everywhere else. Off
        // Mac, an Exit item ends the menu.
        MenuStructure fileMenu = new MenuStructure(MenuStrings.getRepositoryMenu());
        fileMenu.addItem(ActionIds.openWorkingTree, "Open Working Tree", actionContext);
        fileMenu.addItem(ActionIds.openRootLog, "Open Root Log", actionContext);

        fileMenu.addSeparator();

        String actionText = AddRepositoryStrings.getAddOrCreateLabel();
        // Add/create is bound to PRIMARY+O and Clone below to PRIMARY+Shift+O, so the two items
        // share a letter and differ only by Shift.
        fileMenu.addItem(ActionIds.repositoryAdd, actionText, actionContext).keyStrokeCodes(KeyModifiers.PRIMARY, 'O');
        fileMenu.addItem(ActionIds.repositoryAddGroup, DialogStrings.appendEllipsis("Add Group"), actionContext);
        fileMenu.addItem(ActionIds.repositoryClone, CloneTexts.getLocalizedLabel(), actionContext).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'O');
        fileMenu.addItem(ActionIds.repositorySearch, DialogStrings.appendEllipsis("Search for Repositories"), actionContext);
        if (Platform2.isMac()) {
            addNewWindowItem(fileMenu, actionContext);
        }
        // Close takes the accelerator held by AbstractWindow.windowAccelerator instead of a
        // literal modifier/key pair, so it always follows whatever that constant holds.
        fileMenu.addItem(ActionIds.windowClose, "Close", actionContext).keyStroke(AbstractWindow.windowAccelerator);

        fileMenu.addSeparator();
        fileMenu.addItem(ActionIds.worktreeAdd, DialogStrings.appendEllipsis("Add Worktree"), actionContext);
        fileMenu.addItem(ActionIds.worktreeRemove, DialogStrings.appendEllipsis("Prune Obsolete Worktrees"), actionContext);

        fileMenu.addSeparator();

        String settingsText = DialogStrings.appendEllipsis("Settings");
        // Settings is bound to Alt+Enter, passed as a modifier mask and a key code.
        fileMenu.addItem(ActionIds.repositorySettings, settingsText, actionContext).keyStrokeCodes(SWT.ALT, SWT.CR);

        // Adds the Edit Git Config submenu built by createEditGitConfigMenu, which holds the
        // Repository and User entries.
        fileMenu.addSubMenu(createEditGitConfigMenu(actionContext));

        // Exit, with Alt+X, is added only off Mac, together with the separator that precedes it.
        if (!Platform2.isMac()) {
            fileMenu.addSeparator();

            String menuText = MenuStrings.getExitText();
            fileMenu.addItem(ActionIds.exit, menuText, actionContext).keyStrokeCodes(SWT.ALT, 'X');
        }

        return fileMenu;
    }

    /**
     * Adds a Repositories menu through addMenu that holds only the select-obsolete item.
     * buildMenuBar calls this after removeEmpty, so the menu is outside that pruning pass.
     */
    public static void addRepositoriesMenu(MenuBuilder2 menuBar, ShortcutRegistrar actionContext) {
        MenuStructure repoMenu = menuBar.addMenu("Repositories");
        repoMenu.addItem(ActionIds.repositorySelectObsolete, "Select Obsolete Repositories", actionContext);
    }

    public static void addBranchesMenu(MenuBuilder2 menuBar, ShortcutRegistrar actionContext) {
        // Seven sort and grouping entries for the branch views, none of them with a key stroke or
        // an icon.
        MenuStructure branchMenu = menuBar.addMenu("Branches");

        branchMenu.addItem(ActionIds.branchesSortByName, "Sort Refs by Name", actionContext);
        branchMenu.addItem(ActionIds.branchesSortByNameReversed, "Sort Refs by Name (Numbers Reversed)", actionContext);
        branchMenu.addItem(ActionIds.branchesSortByTime, "Sort Refs by Commit Time", actionContext);
        branchMenu.addItem(ActionIds.branchesGitFlowRemoteOnly, "Show remote branches in their Git-Flow sections", actionContext);
        branchMenu.addItem(ActionIds.branchesGitFlowTracked, "Show remote, tracked branches", actionContext);
        branchMenu.addItem(ActionIds.branchesSectionize, "Group tags and branches by path-like name (foo/bar)", actionContext);
        // The leading spaces in the label indent it under the grouping entry above. It is a
        // separate action id in the same flat menu, not a submenu.
        branchMenu.addItem(ActionIds.branchesSectionizeCompact, "  Except for single items", actionContext);
    }

    public static MenuStructure createActionsMenu(ShortcutRegistrar actionRegistry, boolean includeSquash) {
        // Builds the local actions menu. The single ShortcutBuilder variable below is reused: each
        // addItem result is assigned to it and then given keys and an icon. Every configuring call
        // must therefore follow its own addItem before the next assignment replaces the builder.
        MenuStructure actionsMenu = new MenuStructure(MenuStrings.getLocalMenu());
        ShortcutBuilder menuitemstructure;

        menuitemstructure = actionsMenu.addItem(ActionIds.stage, StageTexts.localizedName(), actionRegistry);
        // Stage uses PRIMARY+T, Unstage adds Shift and Index Editor adds Alt, so the three share
        // one letter.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'T');
        menuitemstructure.iconWithTooltip(Icons.stage(), StageTexts.name(), StageTexts.description());

        menuitemstructure = actionsMenu.addItem(ActionIds.unstage, UnstageTexts.localizedName(), actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'T');
        menuitemstructure.iconWithTooltip(Icons.unstage(), UnstageTexts.name(), UnstageTexts.description());

        String menuText = "Index Editor";
        menuitemstructure = actionsMenu.addItem(ActionIds.indexEditor, menuText, actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.ALT, 'T');
        // Index Editor uses the same literal for its menu text and its tooltip title, while its
        // neighbours take both strings from a texts class.
        menuitemstructure.iconWithTooltip(Icons.indexEditor(), menuText, "Edit the Index state of the selected file, e.g. to decide which lines should be staged.");

        menuitemstructure = actionsMenu.addItem(ActionIds.add, AddTexts.localizedName(), actionRegistry);
        menuitemstructure.iconWithTooltip(Icons.add(), AddTexts.name(), AddTexts.description());

        menuitemstructure = actionsMenu.addItem(ActionIds.ignore, IgnoreStrings.getTitle(), actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'I');
        menuitemstructure.iconWithTooltip(Icons.ignore(), IgnoreStrings.getLabel(), IgnoreStrings.getDescription());

        String editIgnoreText = DialogStrings.appendEllipsis("Edit Ignore File");
        actionsMenu.addItem(ActionIds.ignoreReveal, editIgnoreText, actionRegistry);

        String menuText2 = DialogStrings.appendEllipsis("Rename");
        menuitemstructure = actionsMenu.addItem(ActionIds.rename, menuText2, actionRegistry);
        // A modifier of 0 binds the bare key, here F2, with nothing held down.
        menuitemstructure.keyStrokeCodes(0, SWT.F2);

        // The two toggles have neither a key stroke nor an icon.
        actionsMenu.addItem(ActionIds.assumeUnchangedToggle, "Toggle 'Assume Unchanged'", actionRegistry);
        actionsMenu.addItem(ActionIds.skipWorkTree, "Toggle 'Skip Worktree'", actionRegistry);

        String resolveText = ResolveTexts.localizedResolveName();
        menuitemstructure = actionsMenu.addItem(ActionIds.resolve, resolveText, actionRegistry);
        // Resolve is bound to PRIMARY+Shift+V.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'V');

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.commit, CommitTexts.getLocalizedCommitLabel(), actionRegistry);
        // Commit uses PRIMARY+K and Undo Last Commit adds Shift. Editing the last commit message
        // uses Shift+F2.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'K');
        menuitemstructure.iconWithTooltip(Icons.commit(), CommitTexts.getLabel(), CommitTexts.getDescription());

        String undoText = UndoCommitTexts.localizedName();
        menuitemstructure = actionsMenu.addItem(ActionIds.undoLastCommit, undoText, actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'K');

        String editText = EditCommitTexts.localizedName();
        menuitemstructure = actionsMenu.addItem(ActionIds.editLastCommitMessage, editText, actionRegistry);
        menuitemstructure.keyStrokeCodes(SWT.SHIFT, SWT.F2);

        actionsMenu.addSeparator();
        // Adds the LFS submenu built by createLfsMenu, framed by separators on both sides.
        actionsMenu.addSubMenu(createLfsMenu(actionRegistry));

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.discard, DiscardStrings.getTitle(), actionRegistry);
        // Discard is bound to PRIMARY+Z and Remove to PRIMARY plus the minus key.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'Z');
        menuitemstructure.iconWithTooltip(Icons.discard(), DiscardStrings.getLabel(), DiscardStrings.getDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.remove, RemoveFilesTexts.localizedRemoveName(), actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, '-');
        menuitemstructure.iconWithTooltip(Icons.remove(), RemoveFilesTexts.removeName(), RemoveFilesTexts.removeDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.delete, DeleteStrings.getTitle(), actionRegistry);
        // Delete uses the platform delete key from KeyModifiers with no modifier.
        menuitemstructure.keyStrokeCodes(0, KeyModifiers.DELETE_KEY);
        menuitemstructure.iconWithTooltip(Icons.delete(), DeleteStrings.getName(), DeleteStrings.getDescription());

        String cleanText = DialogStrings.appendEllipsis("Clean Working Tree");
        actionsMenu.addItem(ActionIds.clean, cleanText, actionRegistry);

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.reset, ResetTexts.getLocalizedLabel(), actionRegistry);
        // Reset is bound to PRIMARY+R, and its icon tooltip uses separate base and tooltip strings
        // from ResetTexts.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'R');
        menuitemstructure.iconWithTooltip(Icons.reset(), ResetTexts.getBaseLabel(), ResetTexts.getTooltip());

        actionsMenu.addSeparator();

        // includeSquash gates only Edit Commit Message and Edit Author. Squash Commits below is
        // added in either case. buildMenuBar passes false, so the main bar's Actions menu has
        // neither of the two gated items.
        if (includeSquash) {
            String editMsgText = DialogStrings.appendEllipsis("Edit Commit Message");
            menuitemstructure = actionsMenu.addItem(ActionIds.editCommitMessage, editMsgText, actionRegistry);
            menuitemstructure.keyStrokeCodes(0, SWT.F2);

            String editAuthorText = DialogStrings.appendEllipsis("Edit Author");
            actionsMenu.addItem(ActionIds.editCommitAuthor, editAuthorText, actionRegistry);
        }

        String squashText = DialogStrings.appendEllipsis("Squash Commits");
        menuitemstructure = actionsMenu.addItem(ActionIds.squashCommits, squashText, actionRegistry);
        // Squash Commits is bound to PRIMARY+J whatever the flag is.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'J');

        actionsMenu.addSeparator();

        menuitemstructure = actionsMenu.addItem(ActionIds.stashSave, StashTexts.localizedStashAllName(), actionRegistry);
        // Stash Save uses PRIMARY+S and Stash Apply adds Shift. Stash Selection between them gets
        // no key and no icon.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'S');
        menuitemstructure.iconWithTooltip(Icons.saveStash(), StashTexts.saveStashLabel(), StashTexts.saveStashDescription());

        actionsMenu.addItem(ActionIds.stashSaveSelection, StashTexts.localizedStashSelectionName(), actionRegistry);

        menuitemstructure = actionsMenu.addItem(ActionIds.stashApply, StashTexts.localizedApplyStashName(), actionRegistry);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'S');
        menuitemstructure.iconWithTooltip(Icons.applyStash(), StashTexts.applyStashLabel(), StashTexts.applyStashDescription());

        menuitemstructure = actionsMenu.addItem(ActionIds.stashRename, StashTexts.localizedRenameStashName(), actionRegistry);
        menuitemstructure.keyStrokeCodes(0, SWT.F2);
        // The builder variable is reassigned for Drop, which gets an icon but no key stroke.
        menuitemstructure = actionsMenu.addItem(ActionIds.stashDrop, StashTexts.localizedDropStashName(), actionRegistry);
        menuitemstructure.iconWithTooltip(Icons.dropStash(), StashTexts.dropStashLabel(), StashTexts.dropStashDescription());

        actionsMenu.addSeparator();

        // Adds the Bisect submenu from createBisectMenu after its own separator.
        actionsMenu.addSubMenu(createBisectMenu(actionRegistry));

        actionsMenu.addSeparator();

        String gcTitle = GcCommandText.getTitle();
        // The garbage-collection entry takes its label from GcCommandText and gets no key stroke.
        actionsMenu.addItem(ActionIds.localGc, gcTitle, actionRegistry);

        return actionsMenu;
    }

    public static MenuStructure createRemoteMenu(ShortcutRegistrar actionContext) {
        // Builds the remote menu. Pull, Fetch, Push and Push To each get two key strokes through
        // keyStrokes, given as two modifier/key pairs. For example, Pull gets Alt+Page Down and
        // Ctrl+Page Down. The fetch and push-to variants add Shift to both pairs, and push uses
        // Page Up.
        MenuStructure remoteMenu = new MenuStructure(MenuStrings.getRemoteMenu());

        ShortcutBuilder pullItem = remoteMenu.addItem(ActionIds.fetch, PullStrings.localizedName(), actionContext);
        pullItem.keyStrokes(SWT.ALT, SWT.PAGE_DOWN, SWT.CTRL, SWT.PAGE_DOWN);
        pullItem.iconWithTooltip(Icons.pull(), PullStrings.name(), PullStrings.description());

        ShortcutBuilder fetchItem = remoteMenu.addItem(ActionIds.remoteFetch, RemoteTexts.fetchName(), actionContext);
        fetchItem.keyStrokes(SWT.SHIFT | SWT.ALT, SWT.PAGE_DOWN, SWT.CTRL | SWT.SHIFT, SWT.PAGE_DOWN);
        fetchItem.iconWithTooltip(Icons.pull(), RemoteTexts.fetchTitle(), RemoteTexts.fetchDescription());

        // Fetch More has no key stroke or icon.
        remoteMenu.addItem(ActionIds.remoteFetchMore, RemoteTexts.localizedFetchMoreName(), actionContext);

        ShortcutBuilder syncItem = remoteMenu.addItem(ActionIds.sync, SyncTexts.localizedSyncName(), actionContext);
        // Sync uses PRIMARY+Y and reuses the sync icon as its tooltip image.
        syncItem.keyStrokeCodes(KeyModifiers.PRIMARY, 'Y');
        syncItem.iconWithTooltip(Icons.sync(), SyncTexts.syncName(), SyncTexts.syncDescription());

        ShortcutBuilder pushItem = remoteMenu.addItem(ActionIds.push, PushTexts.localizedName(), actionContext);
        pushItem.keyStrokes(SWT.ALT, SWT.PAGE_UP, SWT.CTRL, SWT.PAGE_UP);
        pushItem.iconWithTooltip(Icons.push(), PushTexts.name(), PushTexts.originDescription());

        ShortcutBuilder pushToItem = remoteMenu.addItem(ActionIds.pushTo, PushTexts.localizedPushToName(), actionContext);
        pushToItem.keyStrokes(SWT.SHIFT | SWT.ALT, SWT.PAGE_UP, SWT.CTRL | SWT.SHIFT, SWT.PAGE_UP);
        pushToItem.iconWithTooltip(Icons.push(), PushTexts.pushToName(), PushTexts.pushToDescription());

        // Added only when featureEnabled is true. collectChangesActions asks for pushToGerrit in
        // either case and removes any null its lookup returns.
        if (featureEnabled) {
            String menuText = PushTexts.localizedPushToGerrit();
            ShortcutBuilder pushToGerritItem = remoteMenu.addItem(ActionIds.pushToGerrit, menuText, actionContext);
            // Push to Gerrit needs three modifiers, PRIMARY+Shift+Alt, plus U.
            pushToGerritItem.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT | SWT.ALT, 'U');
            pushToGerritItem.iconWithTooltip(Icons.push(), PushTexts.pushGerritName(), PushTexts.pushToGerritDescription());
        }

        // Push Commits has no key stroke or icon. collectCommitActions also looks it up.
        remoteMenu.addItem(ActionIds.pushCommits, PushTexts.localizedPushCommitsName(), actionContext);

        remoteMenu.addSeparator();
        remoteMenu.addItem(ActionIds.remoteAdd, RemoteTexts.localizedAddName(), actionContext);
        ShortcutBuilder renameRepositoryItem = remoteMenu.addItem(ActionIds.remoteRename, RemoteTexts.localizedRenameName(), actionContext);
        // Renaming a remote uses bare F2, the same key pattern that other rename items in this
        // class use.
        renameRepositoryItem.keyStrokeCodes(0, SWT.F2);
        remoteMenu.addItem(ActionIds.remoteDelete, RemoteTexts.localizedDeleteName(), actionContext);

        remoteMenu.addSeparator();
        // Adds the submodules submenu from createSubmodulesMenu between separators.
        remoteMenu.addSubMenu(createSubmodulesMenu(actionContext));

        remoteMenu.addSeparator();
        remoteMenu.addItem(ActionIds.setDepth, RemoteTexts.localizedSetDepthName(), actionContext);
        // Set Depth and Properties close the menu without key strokes. Both are also looked up by
        // collectChangesActions.
        remoteMenu.addItem(ActionIds.remoteProperties, RemoteTexts.localizedPropertiesName(), actionContext);

        return remoteMenu;
    }

    public static MenuStructure createHelpMenu(ShortcutRegistrar actionContext) {
        // Builds the help menu. Find, documentation, support and update entries always appear,
        // while license and about are added only off Mac.
        MenuStructure helpMenu = new MenuStructure(MenuStrings.getHelpMenu());

        // The find-command entry takes its id, label and accelerator from constants on
        // FindCommandAction rather than from ActionIds and a literal label.
        helpMenu.addItem(FindCommandAction.FIND_ACTION, FindCommandAction.COMMAND_NAME, actionContext).keyStroke(FindCommandAction.SHORTCUT);

        ShortcutBuilder findObjectItem = helpMenu.addItem(ActionIds.findObject, DialogStrings.appendEllipsis("Find Object"), actionContext);
        // Builds the stroke with Accelerator.of (PRIMARY+P) and passes it to the single-stroke
        // keyStroke, instead of calling keyStrokeCodes.
        findObjectItem.keyStroke(Accelerator.of(KeyModifiers.PRIMARY, 'P'));

        // The mailing-list entry takes its label from OpenWebsiteAction.siteName.
        helpMenu.addItem(ActionIds.mailingList, OpenWebsiteAction.siteName, actionContext);
        helpMenu.addItem(ActionIds.openDocumentation, "Online Documentation", actionContext);

        String menuText = ContactSupportFeedback.getLabel();
        helpMenu.addItem(ActionIds.contactSupport, menuText, actionContext);

        helpMenu.addSeparator();
        helpMenu.addItem(ActionIds.checkForNewVersion, UpdateStrings.getCheckNewVersionLabel(), actionContext);
        helpMenu.addItem(ActionIds.checkForLatestBuild, UpdateStrings.getCheckLatestBuildLabel(), actionContext);

        helpMenu.addSeparator();
        String registerText = RegisterTexts.registerTitle();
        helpMenu.addItem(ActionIds.register, registerText, actionContext);

        // License and About are added only when the platform is not Mac.
        if (!Platform2.isMac()) {
            String licenseText = LicenseAction.title6;
            helpMenu.addItem(ActionIds.licenseAgreement, licenseText, actionContext);

            String aboutText = AboutTexts.aboutTitle();
            helpMenu.addItem(ActionIds.about, aboutText, actionContext);
        }

        return helpMenu;
    }

    /**
     * Builds the debug menu as plain entries with no keys or icons, in four separated groups.
     * Every id here except debugNativeCrash also appears in getGlobalActionIds.
     */
    public static MenuStructure createDebugMenu(ShortcutRegistrar actionContext) {
        MenuStructure debugMenu = new MenuStructure("Debug");
        debugMenu.addItem(ActionIds.debugCreateThreadDumps, "Create Periodical Thread Dumps", actionContext);
        debugMenu.addItem(ActionIds.debugLogOpenRepositories, "Log Open Repositories", actionContext);
        debugMenu.addItem(ActionIds.debugEnableRefreshTraceLogging, "Starting Tracing Refreshing", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.debugLogFileMonitorEvents, "Log File Monitor Events", actionContext);
        debugMenu.addItem(ActionIds.debugLogFileMonitorState, "Log File Monitor State", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.debugCreateHeapDump, "Create Heap Dump", actionContext);
        debugMenu.addItem(ActionIds.debugRunGc, "Run GC", actionContext);

        debugMenu.addSeparator();
        debugMenu.addItem(ActionIds.debugThrowVisibleException, "Throw Visible Exception", actionContext);
        debugMenu.addItem(ActionIds.debugThrowSilentException, "Throw Silent Exception", actionContext);
        debugMenu.addItem(ActionIds.debugNativeCrash, "Native Crash", actionContext);
        debugMenu.addItem(ActionIds.debugAllocateMemory, "Allocate RAM", actionContext);
        debugMenu.addItem(ActionIds.debugEndlessOperation, "Start Endless Operation", actionContext);

        return debugMenu;
    }

    public static MenuStructure createGitMenu(ShortcutRegistrar actionRegistry) {
        // Builds the branch menu, starting with the Git-Flow submenu and then checkout,
        // merge-style operations, branch and tag creation, commit editing and tracking.
        MenuStructure gitMenu = new MenuStructure(MenuStrings.getBranchMenu());
        gitMenu.addSubMenu(createGitFlowMenu(actionRegistry));

        ShortcutBuilder checkoutItem = gitMenu.addItem(ActionIds.checkout, CheckOutTexts.getLocalizedLabel(), actionRegistry);
        // Checkout is bound to PRIMARY+G.
        checkoutItem.keyStrokeCodes(KeyModifiers.PRIMARY, 'G');
        checkoutItem.iconWithTooltip(Icons.checkout(), CheckOutTexts.getBaseLabel(), CheckOutTexts.getTooltip());

        gitMenu.addSeparator();
        ShortcutBuilder mergeItem = gitMenu.addItem(ActionIds.merge, MergeTexts.localizedName(), actionRegistry);
        // The second modifier/key pair is 0,0, so only the first pair, Ctrl+M, carries values.
        // Cherry-pick and revert add Shift or Alt to the same letter. These three use SWT.CTRL
        // directly instead of KeyModifiers.PRIMARY.
        mergeItem.keyStrokes(SWT.CTRL, 'M', 0, 0);
        mergeItem.iconWithTooltip(Icons.merge(), MergeTexts.name(), MergeTexts.description());

        ShortcutBuilder cherryPickItem = gitMenu.addItem(ActionIds.cherryPick, CherryPickTexts.localizedName(), actionRegistry);
        cherryPickItem.keyStrokes(SWT.CTRL | SWT.SHIFT, 'M', 0, 0);
        cherryPickItem.iconWithTooltip(Icons.cherryPick(), CherryPickTexts.name(), CherryPickTexts.description());

        ShortcutBuilder revertItem = gitMenu.addItem(ActionIds.revert, RevertTexts.localizedName(), actionRegistry);
        revertItem.keyStrokes(SWT.CTRL | SWT.ALT, 'M', 0, 0);
        revertItem.iconWithTooltip(Icons.revert(), RevertTexts.name(), RevertTexts.description());

        // The rebase submenu sits between Revert and Abort.
        gitMenu.addSubMenu(createRebaseMenu(actionRegistry));
        ShortcutBuilder abortItem = gitMenu.addItem(ActionIds.branchAbort, MergeTexts.abortName(), actionRegistry);
        abortItem.iconWithTooltip(Icons.abortMerge(), MergeTexts.abortLabel(), MergeTexts.abortDescription());

        gitMenu.addSeparator();
        ShortcutBuilder createBranchItem = gitMenu.addItem(ActionIds.branchAdd, BranchStrings.getAddBranchLabel(), actionRegistry);
        // Create Branch uses bare F7 and Create Tag uses Shift+F7.
        createBranchItem.keyStrokeCodes(0, SWT.F7);
        createBranchItem.iconWithTooltip(Icons.addBranch(), BranchStrings.getBranchLabel(), BranchStrings.getAddBranchDescription());

        ShortcutBuilder createTagItem = gitMenu.addItem(ActionIds.branchAddTag, BranchStrings.getAddTagLabel(), actionRegistry);
        createTagItem.keyStrokeCodes(SWT.SHIFT, SWT.F7);
        createTagItem.iconWithTooltip(Icons.addTag(), BranchStrings.getAddTagTitle(), BranchStrings.getAddTagDescription());

        ShortcutBuilder renameItem = gitMenu.addItem(ActionIds.branchRename, BranchStrings.getRenameLabel(), actionRegistry);
        // Branch rename uses bare F2. Close and Delete below get no key stroke.
        renameItem.keyStrokeCodes(0, SWT.F2);
        gitMenu.addItem(ActionIds.branchClose, BranchStrings.getCloseLabel(), actionRegistry);
        gitMenu.addItem(ActionIds.branchDelete, BranchStrings.getDeleteLabel(), actionRegistry);

        gitMenu.addSeparator();
        gitMenu.addItem(ActionIds.changePhase, DialogStrings.appendEllipsis("Change Phase"), actionRegistry);
        gitMenu.addItem(ActionIds.stripCommit, StripCommitLabels.getLocalizedStripCommitText(), actionRegistry);
        // The same id is added by createActionsMenu only when includeSquash is true. buildMenuBar
        // passes false, so the main bar carries this id once, here, with the ModifyAuthorTexts
        // label.
        gitMenu.addItem(ActionIds.editCommitAuthor, ModifyAuthorTexts.label(), actionRegistry);

        gitMenu.addSeparator();
        // Set and stop tracking close the branch menu without keys or icons.
        gitMenu.addItem(ActionIds.branchSetTracking, BranchStrings.getSetTrackedBranchLabel(), actionRegistry);
        gitMenu.addItem(ActionIds.branchResetTracking, BranchStrings.getStopTrackingLabel(), actionRegistry);

        return gitMenu;
    }

    public static MenuStructure createOpenMenu(ShortcutRegistrar actionContext, boolean inWorkingTreeContext) {
        // Builds the open/inspect menu. inWorkingTreeContext only picks the label of the first
        // item: true gives "Open from Working Tree", false gives OpenFilesTexts.openName().
        // buildMenuBar passes false.
        MenuStructure openMenu = new MenuStructure(MenuStrings.openMenuTitle());
        ShortcutBuilder openItem;

        String openText = inWorkingTreeContext ? "Open from Working Tree" : OpenFilesTexts.openName();
        openMenu.addItem(ActionIds.open, openText, actionContext);

        openItem = openMenu.addItem(ActionIds.showChanges, ShowChangesLabels.getDefaultText(), actionContext);
        // Show Changes uses bare F4, and Compare with Working Tree below uses Shift+F4.
        openItem.keyStrokeCodes(0, SWT.F4);
        openItem.iconWithTooltip(Icons.showChanges(), ShowChangesLabels.getChangesText(), ShowChangesLabels.getShowChangesDescription());

        String commitVsWorkingCopy = HistoryTexts.compareWithWorkingTreeCaption();
        openItem = openMenu.addItem(ActionIds.compareWithWorkingTree, commitVsWorkingCopy, actionContext);
        openItem.keyStrokeCodes(SWT.SHIFT, SWT.F4);

        String saveAsText = DialogStrings.appendEllipsis("Save As");
        openItem = openMenu.addItem(ActionIds.saveAs, saveAsText, actionContext);
        // Save As is bound to PRIMARY+S.
        openItem.keyStrokeCodes(KeyModifiers.PRIMARY, 'S');

        openMenu.addSeparator();

        openItem = openMenu.addItem(ActionIds.conflictSolver, ConflictSolverLabels.getConflictSolverText(), actionContext);
        // The conflict solver takes its icon from ConflictSolverIcons rather than Icons, and its
        // tooltip strings are literals.
        openItem.iconWithTooltip(ConflictSolverIcons.conflictSolver(), "Conflict Solver", "Open the Conflict Solver (or configured external merge tool) to resolve conflicts.");

        openItem = openMenu.addItem(ActionIds.log, "Log", actionContext);
        // Log uses PRIMARY+L, Blame adds Shift and Investigate adds Alt and Shift, so all three
        // share one letter.
        openItem.keyStrokeCodes(KeyModifiers.PRIMARY, 'L');
        openItem.iconWithTooltip(Icons.log(), "Log Selection", HistoryTexts.fileHistoryDescription());

        openItem = openMenu.addItem(ActionIds.annotate, BlameTexts.localizedBlameName(), actionContext);
        openItem.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'L');
        openItem.iconWithTooltip(Icons.blame(), BlameTexts.blameName(), BlameTexts.blameDescription());

        openItem = openMenu.addItem(ActionIds.investigate, BlameTexts.localizedInvestigateName(), actionContext);
        openItem.keyStrokeCodes(SWT.ALT | KeyModifiers.PRIMARY | SWT.SHIFT, 'L');
        openItem.iconWithTooltip(Icons.investigate(), BlameTexts.investigateName(), BlameTexts.investigateDescription());

        return openMenu;
    }

    /**
     * Builds the fuller toolbar layout, grouped by addSeparator calls whose boolean argument
     * varies. crissCross only decides whether the repository log button appears. When it is true,
     * the group after the tag button holds just Blame and Investigate.
     */
    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createToolbar(boolean crissCross) {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.fetch);
        tb.addAction(ActionIds.sync);
        tb.addAction(ActionIds.push);
        tb.addSeparator(false);

        // The Git-Flow entry button from createGitFlowMenu gets its own group.
        tb.addAction(ActionIds.flowContext);
        tb.addSeparator(false);

        tb.addAction(ActionIds.merge);
        tb.addAction(ActionIds.rebaseHeadTo);
        tb.addAction(ActionIds.commit);
        tb.addAction(ActionIds.branchAbort);
        tb.addSeparator(true);

        tb.addAction(ActionIds.stage);
        tb.addAction(ActionIds.indexEditor);
        tb.addAction(ActionIds.unstage);
        tb.addSeparator(false);

        tb.addAction(ActionIds.discard);
        tb.addSeparator(false);

        tb.addAction(ActionIds.stashSave);
        tb.addAction(ActionIds.stashApply);
        tb.addSeparator(true);

        tb.addAction(ActionIds.branchAddTag);
        tb.addSeparator(true);

        // The repository log button is added only when crissCross is false.
        if (!crissCross) {
            tb.addAction(ActionIds.logRepository);
        }

        tb.addAction(ActionIds.annotate);
        tb.addAction(ActionIds.investigate);
        tb.addSeparator(true);

        tb.addAction(ActionIds.windowLayoutSetMain);
        tb.addAction(ActionIds.windowLayoutSetReview);

        return tb;
    }

    /**
     * Fixed layout with no parameters. Unlike createToolbar, it shows add, remove and delete
     * instead of stage, index editor and unstage. It has no sync, Git-Flow, abort, tag or
     * investigate buttons, and it shows the selection log rather than the repository log.
     */
    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createDefaultToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.fetch);
        tb.addAction(ActionIds.push);
        tb.addSeparator(false);

        tb.addAction(ActionIds.merge);
        tb.addAction(ActionIds.rebaseHeadTo);
        tb.addAction(ActionIds.commit);
        tb.addSeparator(true);

        tb.addAction(ActionIds.add);
        tb.addAction(ActionIds.remove);
        tb.addSeparator(false);

        tb.addAction(ActionIds.discard);
        tb.addAction(ActionIds.delete);
        tb.addSeparator(false);

        tb.addAction(ActionIds.stashSave);
        tb.addAction(ActionIds.stashApply);
        tb.addSeparator(true);

        tb.addAction(ActionIds.log);
        tb.addAction(ActionIds.annotate);
        tb.addSeparator(true);

        tb.addAction(ActionIds.windowLayoutSetMain);
        tb.addAction(ActionIds.windowLayoutSetReview);

        return tb;
    }

    /**
     * Fixed layout built around branch and commit operations: checkout and close, merge,
     * cherry-pick, revert, rebase and reset, then tag and blame. It has no fetch, push or staging
     * buttons. Each of the three static layouts ends with the main and review perspective buttons.
     */
    @org.jetbrains.annotations.NotNull
    public static ToolBarStructure createMinimalToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.checkout);
        tb.addAction(ActionIds.branchClose);
        tb.addSeparator(true);

        tb.addAction(ActionIds.merge);
        tb.addAction(ActionIds.cherryPick);
        tb.addAction(ActionIds.revert);
        tb.addAction(ActionIds.rebaseHeadTo);
        tb.addAction(ActionIds.reset);
        tb.addSeparator(true);

        tb.addAction(ActionIds.branchAddTag);
        tb.addSeparator(true);

        tb.addAction(ActionIds.annotate);
        tb.addSeparator(true);

        tb.addAction(ActionIds.windowLayoutSetMain);
        tb.addAction(ActionIds.windowLayoutSetReview);

        return tb;
    }

    /**
     * Adds New Window with PRIMARY+N. In this class it is called from createFileMenu on Mac and
     * from createWindowMenu elsewhere, so the main bar carries it in exactly one menu on each
     * platform.
     */
    public static void addNewWindowItem(MenuStructure menu, ShortcutRegistrar actionContext) {
        ShortcutBuilder os_menu_newwindow = menu.addItem(ActionIds.newWindow, "New Window", actionContext);
        os_menu_newwindow.keyStrokeCodes(KeyModifiers.PRIMARY, 'N');
    }

    public static void addRepositoryItems(MenuBuilder2 menuBar, ShortcutRegistrar sharedIds2) {
        // Adds a Repositories submenu through addSubMenu. The constructor calls this after
        // buildMenuBar and before the action paths are collected, so these items are part of the
        // collected map.
        MenuStructure repoMenu = menuBar.addSubMenu("Repositories");

        repoMenu.addItem(ActionIds.repositoryClose, "Close", sharedIds2);

        repoMenu.addItem(ActionIds.repositoryFavorite, "Toggle Favorite", sharedIds2);
        repoMenu.addItem(ActionIds.repositoryOpen, "Open Repository", sharedIds2);
        repoMenu.addItem(ActionIds.repositoryOpenInNewWindow, "Open Repository in New Window", sharedIds2);

        ShortcutBuilder removeRepoItem = repoMenu.addItem(ActionIds.repositoryRemove, DialogStrings.appendEllipsis("Remove"), sharedIds2);
        // Remove and Rename below are bound to the delete key and F2 with no modifier.
        removeRepoItem.keyStrokeCodes(0, KeyModifiers.DELETE_KEY);

        ShortcutBuilder renameRepoItem = repoMenu.addItem(ActionIds.repositoryRename, DialogStrings.appendEllipsis("Rename"), sharedIds2);
        renameRepoItem.keyStrokeCodes(0, SWT.F2);
    }

    /**
     * Builds a new set on each call from the six ids that addRepositoryItems adds, and wraps it as
     * unmodifiable so callers cannot change it.
     */
    public static Set getRepositoryActionIds() {
        Collection col = Arrays.asList(ActionIds.repositoryClose, ActionIds.repositoryFavorite, ActionIds.repositoryOpen,
                ActionIds.repositoryOpenInNewWindow, ActionIds.repositoryRemove, ActionIds.repositoryRename);
        return Collections.unmodifiableSet(new HashSet(col));
    }

    // ---- Constructor ----

    public MenuFactory(@org.jetbrains.annotations.NotNull Toggle crissCross)
    {
        // The order here matters. The registry is created first because every builder registers
        // shortcuts into it. model is assigned before buildMenuBar because that method reads
        // this.model.
        this.actionContext = new ActionRegistry2();
        this.model = crissCross;
        this.menuBar = buildMenuBar(this.actionContext);
        // The header toolbar does not depend on the menu bar and only ever holds the clear-output
        // action.
        this.toolbar = createHeaderToolbar();
        addRepositoryItems(this.menuBar, this.actionContext);
        // Paths are collected from the bar as it stands at this point: after the repository items,
        // but before the Changes menu is added two lines below.
        Map paths = ActionPathCollector.collectActions(this.menuBar, this.actionContext);
        // The resolver looks the id up in that map and casts the value to String. An id with no
        // entry yields what paths.get returns for a missing key, which is null under the Map
        // contract.
        this.labelResolver = (ActionId actionId) -> (String) paths.get(actionId);
        // The Changes menu is added to the bar and kept in a field. createToolbarBinding captures
        // this field, so a binding only works on a fully constructed factory.
        this.changesMenu = addChangesMenu(this.menuBar, this.actionContext);
    }

    // ---- Public shared actions ----

    public Set getGlobalActionIds() {
        // Builds a fresh set on every call and returns it wrapped as unmodifiable. It holds every
        // debug id except debugNativeCrash, plus preferences, exit and licenseAgreement. This
        // class adds those last three to menus only off Mac.
        Set globalIds = new HashSet();

        globalIds.add(ActionIds.about);
        globalIds.add(ActionIds.contactSupport);

        globalIds.add(ActionIds.debugAllocateMemory);

        globalIds.add(ActionIds.debugCreateThreadDumps);
        globalIds.add(ActionIds.debugCreateHeapDump);
        globalIds.add(ActionIds.debugEnableRefreshTraceLogging);
        globalIds.add(ActionIds.debugEndlessOperation);

        globalIds.add(ActionIds.debugLogOpenRepositories);

        globalIds.add(ActionIds.debugLogFileMonitorEvents);
        globalIds.add(ActionIds.debugLogFileMonitorState);

        globalIds.add(ActionIds.debugRunGc);

        globalIds.add(ActionIds.debugThrowVisibleException);
        globalIds.add(ActionIds.debugThrowSilentException);

        globalIds.add(ActionIds.openWorkingTree);
        globalIds.add(ActionIds.openRootLog);

        globalIds.add(ActionIds.logRepository);
        globalIds.add(ActionIds.windowWorkingTree);

        globalIds.add(ActionIds.exit);
        globalIds.add(ActionIds.licenseAgreement);
        globalIds.add(ActionIds.mailingList);

        globalIds.add(ActionIds.preferences);

        return Collections.unmodifiableSet(globalIds);
    }

    @org.jetbrains.annotations.NotNull
    public ActionRegistry2 getActionContext()
    {
        // The same registry that every menu in the bar registered its shortcuts with during
        // construction.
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
        // Backed by the path map collected in the constructor, so ids added to the bar later have
        // no entry.
        return this.labelResolver;
    }

    @org.jetbrains.annotations.NotNull
    public ToolBarStructure getToolbar()
    {
        return this.toolbar;
    }

    public ToolbarContentBuilder createToolbarBinding(ActionLookup actionLookup) {
        // Creates the toolbar structure once per call, with refresh and undo first and then the
        // diff navigation buttons from DiffActions. The returned callback captures that structure.
        // Each time the callback runs, it adds the structure's actions, filtered through
        // actionLookup, to the builder and attaches an options menu.
        ToolBarStructure toolbar = new ToolBarStructure();
        toolbar.addAction(ActionIds.previewRefresh);
        toolbar.addAction(ActionIds.previewUndo);
        toolbar.addSeparator(false);
        DiffActions.addDiffNavigation(toolbar);

        return (builder) -> {
            toolbar.addFiltered(builder, actionLookup);
            // The options menu is filled when the filler runs, from this.changesMenu through a
            // ReorderAdapter bound to this factory, the binding and the lookup.
            builder.addOptionsMenu((MenuFiller) (binding) -> {
                    this.changesMenu.accept(new ReorderAdapter(this, binding, actionLookup));
            });
        };
    }

    public Collection collectChangesActions(ActionLookup actionContext) {
        // Resolves 33 ids through find into a HashSet. A HashSet holds at most one null, so the
        // single remove(null) drops every id that resolved to nothing. For example, if two ids
        // resolve to null, at most 31 actions remain. The returned set is mutable.
        Collection col = new HashSet();
        col.add(actionContext.find(ActionIds.branchAdd));
        col.add(actionContext.find(ActionIds.branchAddTag));
        col.add(actionContext.find(ActionIds.copyCommitId));
        col.add(actionContext.find(ActionIds.stashSave));
        col.add(actionContext.find(ActionIds.flowFeatureStart));
        col.add(actionContext.find(ActionIds.flowHotfixStart));
        col.add(actionContext.find(ActionIds.reset));
        col.add(actionContext.find(ActionIds.stashApply));
        col.add(actionContext.find(ActionIds.checkout));
        col.add(actionContext.find(ActionIds.flowIntegrateDevelop));
        col.add(actionContext.find(ActionIds.flowFeatureFinish));
        col.add(actionContext.find(ActionIds.flowHotfixFinish));
        col.add(actionContext.find(ActionIds.flowReleaseFinish));
        col.add(actionContext.find(ActionIds.merge));
        col.add(actionContext.find(ActionIds.rebaseHeadTo));
        col.add(actionContext.find(ActionIds.push));
        col.add(actionContext.find(ActionIds.pushTo));
        // The Push to Gerrit item exists in the remote menu only when featureEnabled is true. Any
        // null this lookup returns is removed below.
        col.add(actionContext.find(ActionIds.pushToGerrit));
        // The pull request menu is added to the bar only when the model toggle is on. A null from
        // this lookup is removed with the others.
        col.add(actionContext.find(ActionIds.reviewPullRequestCreate));
        col.add(actionContext.find(ActionIds.log));
        col.add(actionContext.find(ActionIds.branchRename));
        col.add(actionContext.find(ActionIds.branchClose));
        col.add(actionContext.find(ActionIds.branchDelete));
        col.add(actionContext.find(ActionIds.branchSetTracking));
        col.add(actionContext.find(ActionIds.branchResetTracking));
        col.add(actionContext.find(ActionIds.fetch));
        col.add(actionContext.find(ActionIds.remoteFetchMore));
        col.add(actionContext.find(ActionIds.remoteRename));
        col.add(actionContext.find(ActionIds.remoteDelete));
        col.add(actionContext.find(ActionIds.stashDrop));
        col.add(actionContext.find(ActionIds.stashRename));
        col.add(actionContext.find(ActionIds.setDepth));
        col.add(actionContext.find(ActionIds.remoteProperties));
        col.remove(null);

        return col;
    }

    public MenuPopulator createSelectionHandler(ActionLookup actionLookup) {
        // Returns a new ReorderMenu tied to this factory and the given lookup on every call.
        // Nothing is cached between calls.
        return new ReorderMenu(this, actionLookup);
    }

    public Collection collectCommitActions(ActionLookup actionContext) {
        // Resolves 15 ids into a HashSet and removes the one possible null entry, as
        // collectChangesActions does. The result holds at most 15 actions and is mutable.
        Collection col = new HashSet();
        col.add(actionContext.find(ActionIds.log));
        // buildMenuBar does not add editCommitMessage because includeSquash is false there, so
        // whether this lookup finds it depends only on what the lookup holds.
        col.add(actionContext.find(ActionIds.editCommitMessage));
        col.add(actionContext.find(ActionIds.editCommitAuthor));
        col.add(actionContext.find(ActionIds.squashCommits));
        col.add(actionContext.find(ActionIds.branchAdd));
        col.add(actionContext.find(ActionIds.branchAddTag));
        col.add(actionContext.find(ActionIds.checkout));
        col.add(actionContext.find(ActionIds.merge));
        col.add(actionContext.find(ActionIds.cherryPick));
        col.add(actionContext.find(ActionIds.revert));
        col.add(actionContext.find(ActionIds.rebaseHeadTo));
        col.add(actionContext.find(ActionIds.pushCommits));

        col.add(actionContext.find(ActionIds.reset));

        col.add(actionContext.find(ActionIds.copyCommitMessage));
        col.add(actionContext.find(ActionIds.copyCommitId));
        col.remove(null);

        return col;
    }

    /**
     * Context menu of the Mercurial outgoing view: the commit rewriting actions, the drag hint for
     * reordering, and the copy actions.
     */
    public MenuPopulator createOutgoingMenu(ActionLookup actionLookup) {
        // The anonymous populator adds, on each populate call and in this order, the two rewrite
        // items, a plain text label, a separator and the two copy items. The items are added by id
        // through the MenuAccessor that populate receives.
        return new MenuPopulator(actionLookup) {
            @Override
            protected void populate(MenuAccessor submenu) {
                submenu.addItem(ActionIds.editCommitMessage);
                submenu.addItem(ActionIds.squashCommits);
                // The label is plain text, not an action. SWT treats a single & in menu text as a
                // mnemonic marker, so off Mac it is doubled to show one ampersand, giving "Drag &&
                // Drop" after the tab. The tab places that text in the accelerator column.
                submenu.getMenu().addLabel("Reorder Commits\tDrag " + (Platform2.isMac() ? "&" : "&&") + " Drop");

                submenu.addSeparator();
                submenu.addItem(ActionIds.copyCommitMessage);
                submenu.addItem(ActionIds.copyCommitId);
            }
        };
    }

    /**
     * The actions of the Mercurial outgoing menu, bound to the view's keys; same contract as
     * collectCommitActions.
     */
    public Collection createOutgoingToolBar(ActionLookup actionContext) {
        // Four lookups into a HashSet with any null removed, so the result holds at most four
        // actions and is mutable.
        Collection col = new HashSet();
        col.add(actionContext.find(ActionIds.editCommitMessage));
        col.add(actionContext.find(ActionIds.squashCommits));
        col.add(actionContext.find(ActionIds.copyCommitMessage));
        col.add(actionContext.find(ActionIds.copyCommitId));
        col.remove(null);

        return col;
    }

    private ToolBarStructure createHeaderToolbar() {
        ToolBarStructure tb = new ToolBarStructure();

        tb.addAction(ActionIds.clearOutput);

        return tb;
    }

    /**
     * Adds the top-level menus in display order, each built against the same registrar.
     * removeEmpty runs before the Repositories and Branches menus are added, so those two are
     * outside that pass.
     */
    private MenuBuilder2 buildMenuBar(ShortcutRegistrar actionContext) {
        MenuBuilder2 menuBarStructure = new MenuBuilder2();

        menuBarStructure.addItem(createFileMenu(actionContext, false));
        menuBarStructure.addItem(createFilesMenu(actionContext));
        menuBarStructure.addItem(createViewOptionsMenu(actionContext));
        menuBarStructure.addItem(createRemoteMenu(actionContext));
        // With false here, the bar's Actions menu has neither Edit Commit Message nor Edit Author.
        menuBarStructure.addItem(createActionsMenu(actionContext, false));
        menuBarStructure.addItem(createGitMenu(actionContext));
        menuBarStructure.addItem(createOpenMenu(actionContext, false));
        // The tools menu is built without a registrar because it only holds a placeholder id.
        menuBarStructure.addItem(createToolsMenu());

        // The pull request menu is added only when the toggle is on at construction, since this is
        // the only read of model in the class.
        if (this.model.isOn()) {
            menuBarStructure.addItem(createPullRequestMenu(actionContext));
        }

        menuBarStructure.addItem(createWindowMenu(actionContext));
        menuBarStructure.addItem(createHelpMenu(actionContext));
        menuBarStructure.addItem(createDebugMenu(actionContext));
        menuBarStructure.removeEmpty();

        addRepositoriesMenu(menuBarStructure, actionContext);
        addBranchesMenu(menuBarStructure, actionContext);

        return menuBarStructure;
    }

    private MenuStructure createPullRequestMenu(ShortcutRegistrar shortcutRegistrar) {
        // Create, Sync, Configure and Dump Database, with no key strokes or icons.
        MenuStructure pullRequestMenu = new MenuStructure(MenuStrings.pullRequestMenuTitle());

        pullRequestMenu.addItem(ActionIds.reviewPullRequestCreate, DialogStrings.appendEllipsis("Create Pull Request"), shortcutRegistrar);

        pullRequestMenu.addSeparator();
        pullRequestMenu.addItem(ActionIds.reviewSync, "Sync", shortcutRegistrar);

        pullRequestMenu.addSeparator();
        pullRequestMenu.addItem(ActionIds.reviewConfigure, DialogStrings.appendEllipsis("Configure"), shortcutRegistrar);

        pullRequestMenu.addItem(ActionIds.reviewDumpDatabase, "Dump Database", shortcutRegistrar);

        return pullRequestMenu;
    }

    private MenuStructure createFilesMenu(ShortcutRegistrar shortcutRegistrar) {
        // Builds the edit menu: filter, selection, copy, clear output and customize. Preferences
        // is added only off Mac.
        MenuStructure group = new MenuStructure(MenuStrings.getEditMenu());
        group.addItem(ActionIds.filterFiles, "Filter Files", shortcutRegistrar).keyStrokeCodes(KeyModifiers.PRIMARY, 'F');
        group.addSeparator();
        // Select Committable Files adds the masks with + instead of |, giving PRIMARY+Shift+A.
        group.addItem(ActionIds.selectCommittableFiles, FileDialogTitles.getCommittableFilesTitle(), shortcutRegistrar).keyStrokeCodes(KeyModifiers.PRIMARY + SWT.SHIFT, 'A');
        group.addItem(ActionIds.selectDirectory, FileDialogTitles.getDirectoryTitle(), shortcutRegistrar);
        group.addItem(ActionIds.selectRoot, "Select Repository Root", shortcutRegistrar);
        group.addSeparator();
        group.addItem(ActionIds.copyName, "Copy Name", shortcutRegistrar);
        // Copy Path gets two strokes, Alt+Insert and Command|Ctrl with C, as two modifier/key
        // pairs.
        group.addItem(ActionIds.copyPath, "Copy Path", shortcutRegistrar).keyStrokes(SWT.ALT, SWT.INSERT, SWT.COMMAND | SWT.CTRL, 'C');
        // Copy Relative Path takes its shortcuts from CopyPathActionBase.applyShortcuts instead of
        // inline codes.
        CopyPathActionBase.applyShortcuts(group.addItem(ActionIds.copyRelativePath, "Copy Relative Path", shortcutRegistrar));
        group.addItem(ActionIds.copyCommitMessage, "Copy Message", shortcutRegistrar);
        group.addItem(ActionIds.copyCommitId, "Copy ID", shortcutRegistrar);

        group.addSeparator();
        // CommandOutputManager adds the clear-output item under ActionIds.clearOutput, the same id
        // that the header toolbar shows.
        CommandOutputManager.addClearOutputButton(ActionIds.clearOutput, group, shortcutRegistrar);

        group.addSeparator();
        group.addItem(ActionIds.customize, DialogStrings.appendEllipsis("Customize"), shortcutRegistrar);

        if (!Platform2.isMac()) {
            // Preferences is bound to PRIMARY+comma and is added only off Mac.
            group.addItem(ActionIds.preferences, PreferencesStrings.getTitle(), shortcutRegistrar).keyStrokeCodes(KeyModifiers.PRIMARY, ',');
        }

        return group;
    }

    private MenuStructure createViewOptionsMenu(ShortcutRegistrar shortcutRegistrar) {
        // Builds the view menu. The compare-preview keys come first, then Refresh, the toolbar
        // toggle, the view styles, the file filters and the full-screen items.
        MenuStructure menu = new MenuStructure(MenuStrings.getViewMenu());

        // ComparePreview adds its own items and shortcuts to the top of this menu before any of
        // the others.
        ComparePreview.bindKeys(menu, shortcutRegistrar);
        menu.addSeparator();

        // addItem returns a builder whose configuring calls can be chained, so key, icon and
        // tooltip are set in one expression.
        menu.addItem(ActionIds.refresh, "Refresh", shortcutRegistrar)
                .keyStrokeCodes(0, SWT.F5)
                .iconWithTooltip(Icons.refresh(), "Refresh", "Refresh local state.");
        menu.addItem(ActionIds.viewToolBar, "Show Toolbar", shortcutRegistrar);

        menu.addSeparator();
        // Only Index and Only Working Tree get icons with a plain description. Mixed gets neither.
        menu.addItem(ActionIds.viewStyleMixed, "Mixed", shortcutRegistrar);
        menu.addItem(ActionIds.viewStyleIndex, "Only Index", shortcutRegistrar).icon(Icons.index(false), "Show only staged files.");
        menu.addItem(ActionIds.viewStyleWorkingTree, "Only Working Tree", shortcutRegistrar).icon(Icons.workingTree(false), "Show only working tree files.");

        menu.addSeparator();
        // The filter toggles use PRIMARY plus a digit: 0 for subdirectories, then 1 through 8 in
        // menu order. For example, PRIMARY+4 shows staged files and PRIMARY+8 shows submodule
        // files.
        menu.addItem(ActionIds.viewRecursive, "Files from Subdirectories", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '0')
                .icon(Icons.subdirectories(), "If selected, files from subdirectories are shown.");

        menu.addSeparator();
        menu.addItem(ActionIds.viewUnchanged, "Show Unchanged Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '1')
                .icon(Icons.unchangedFiles(), "If selected, unchanged files will be shown.");
        menu.addItem(ActionIds.viewUnversioned, "Show Unversioned Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '2')
                .icon(Icons.unversionedFiles(), "If selected, not yet version controlled files will be shown.");
        menu.addItem(ActionIds.viewIgnored, "Show Ignored Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '3')
                .icon(Icons.ignoredFiles(), "If selected, ignored files will be shown.");
        menu.addItem(ActionIds.viewStaged, "Show Staged Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '4')
                .icon(Icons.stagedFiles(), "If selected, files with staged (Index) changes and without working tree changes will be shown.");
        menu.addItem(ActionIds.viewUnchangedAssumed, "Show Assume-Unchanged Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '5')
                .icon(Icons.assumeUnchangedFiles(), "If selected, files having the 'assume-unchanged' flag will be shown.");
        menu.addItem(ActionIds.viewSkipped, "Show Skipped Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '6')
                .icon(Icons.skippedFiles(), "If selected, skipped files will be shown.");
        menu.addItem(ActionIds.viewRenameSource, "Show Rename Source Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '7')
                .icon(Icons.renameSourceFiles(), "If selected, removed/missing source files of detected renames will be shown.");
        menu.addItem(ActionIds.viewFromSubmodules, "Show Files From Submodules", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY, '8')
                .icon(Icons.submoduleFiles(), "If selected, files from submodules will be shown.");

        // AbstractWindow adds the full-screen entries at the end of the view menu.
        AbstractWindow.addFullScreenMenu(menu, shortcutRegistrar);

        return menu;
    }

    private MenuStructure addChangesMenu(MenuBuilder2 menuBar, ShortcutRegistrar shortcutRegistrar) {
        // Creates the menu through menuBar.addMenu, so it becomes part of the bar and is also
        // returned for the constructor to keep.
        MenuStructure changesMenu = menuBar.addMenu("Changes");

        ShortcutBuilder item = changesMenu.addItem(ActionIds.previewRefresh, "Reload", shortcutRegistrar);
        // Reload uses Shift+F5, while the view menu's Refresh uses bare F5.
        item.keyStrokeCodes(SWT.SHIFT, SWT.F5);
        item.icon(CompareIcons.getRefreshIcon(), "Reload the previewed file contents.");

        String revertText = ChangesViewTexts.revertName();
        item = changesMenu.addItem(ActionIds.previewUndo, revertText, shortcutRegistrar);
        item.icon(CompareIcons.getUndoIcon(), ChangesViewTexts.revertDescription());

        changesMenu.addSeparator();

        // The two compare items take their labels from ChangesCompareMode constants. Automatic
        // below gets neither a key nor an icon.
        item = changesMenu.addItem(ActionIds.previewCompareHeadVsIndex, ChangesCompareMode.INDEX_VS_HEAD.getLabel(), shortcutRegistrar);
        item.icon(Icons.stagedFiles(), "Show changes between index (staged state) and HEAD (repository state).");

        item = changesMenu.addItem(ActionIds.previewCompareIndexVsWT, ChangesCompareMode.WORKING_TREE_VS_INDEX.getLabel(), shortcutRegistrar);
        item.icon(Icons.unversionedFiles(), "Show changes between local file (working tree) and Index (staged state).");

        changesMenu.addItem(ActionIds.previewCompareAutomatic, "Automatic", shortcutRegistrar);

        changesMenu.addSeparator();
        // ComparePreview adds the whitespace options and, after the next separator, the display
        // options.
        ComparePreview.bindWhitespaceOptions(changesMenu, shortcutRegistrar);

        changesMenu.addSeparator();
        ComparePreview.bindDisplayOptions(changesMenu, shortcutRegistrar);

        changesMenu.addSeparator();
        // DiffActions adds the text-view items that end the Changes menu.
        DiffActions.addTextViewItems(changesMenu, shortcutRegistrar);

        return changesMenu;
    }

    private MenuStructure createToolsMenu() {
        // The tools menu holds only the placeholder id "tools" added with addItemId, and registers
        // no actions.
        MenuStructure toolsMenu = new MenuStructure(MenuStrings.getToolsMenu());
        toolsMenu.addItemId("tools");
        return toolsMenu;
    }

    private MenuStructure createWindowMenu(ShortcutRegistrar shortcutRegistrar) {
        // Builds the window menu. It starts with New Window, added here only off Mac, and the log
        // window, then view switches, perspectives and a closing placeholder id.
        final MenuStructure windows = new MenuStructure(MenuStrings.getWindowMenu());
        if (!Platform2.isMac()) {
            addNewWindowItem(windows, shortcutRegistrar);
        }

        ShortcutBuilder item = windows.addItem(ActionIds.logRepository, "Show Log Window", shortcutRegistrar);
        item.iconWithTooltip(Icons.log(), "Log", HistoryTexts.repositoryHistoryDescription());
        // Show Log Window is bound to PRIMARY+Shift+N.
        item.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'N');

        AbstractWindow.addWindowMenu(windows, shortcutRegistrar);
        // The maximize and hide items get their shortcuts from ToggleShortcutAction and
        // RegisterShortcutAction rather than from inline codes.
        ToggleShortcutAction.registerShortcut(windows.addItem(ActionIds.windowMaximizeRestore, "Maximize View", shortcutRegistrar));
        RegisterShortcutAction.registerShortcut(windows.addItem(ActionIds.windowHideView, "Hide View", shortcutRegistrar));

        windows.addSeparator();
        // The seven view switches use PRIMARY+Shift with the digits 1 through 7 in menu order. For
        // example, Files is PRIMARY+Shift+3 and Commit Message is PRIMARY+Shift+7.
        windows.addItem(ActionIds.windowDirectories, "Repositories", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '1');
        windows.addItem(ActionIds.windowBranches, "Branches", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '2');
        windows.addItem(ActionIds.windowFiles, "Files", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '3');
        windows.addItem(ActionIds.windowChanges, "Changes", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '4');
        windows.addItem(ActionIds.windowJournal, "Journal", shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '5');
        windows.addItem(ActionIds.windowOutput, MenuStrings.getOutputMenu(), shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '6');
        windows.addItem(ActionIds.windowCommitMessage, MenuStrings.getCommitMessageLabel(), shortcutRegistrar)
                .keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '7');

        windows.addSeparator();
        ShortcutBuilder showDefaultPerspectiveItem = windows.addItem(ActionIds.windowLayoutSetMain, "Main Perspective", shortcutRegistrar);
        // Raw values are given in the two modifier/key pairs layout that keyStrokes takes
        // elsewhere. The Main and Review items use the same two modifier values and differ only in
        // the key value.
        showDefaultPerspectiveItem.keyStrokes(
                327680,
                49,
                4259840,
                49);
        showDefaultPerspectiveItem.iconWithTooltip(Icons.mainPerspective(), "Main", "Switch to the Main perspective.");

        ShortcutBuilder showReviewPerspectiveItem = windows.addItem(ActionIds.windowLayoutSetReview, "Review Perspective", shortcutRegistrar);
        showReviewPerspectiveItem.keyStrokes(
                327680,
                50,
                4259840,
                50);
        showReviewPerspectiveItem.iconWithTooltip(Icons.reviewPerspective(), "Review", "Switch to the Review perspective.");

        windows.addSeparator();
        // The placeholder id "windows" ends the menu after a separator.
        windows.addItemId("windows");

        return windows;
    }

    /**
     * Builds the LFS menu. The str variable is reused for each label that gets an ellipsis.
     */
    private static MenuStructure createLfsMenu(ShortcutRegistrar shortcutRegistrar) {
        MenuStructure lfsMenu = new MenuStructure("LFS");
        String str;

        str = DialogStrings.appendEllipsis("Install");
        lfsMenu.addItem(ActionIds.lfsInstall, str, shortcutRegistrar);

        str = DialogStrings.appendEllipsis("Track");
        lfsMenu.addItem(ActionIds.lfsTrack, str, shortcutRegistrar);

        lfsMenu.addSeparator();
        // Lock and Unlock have plain labels and no key strokes.
        lfsMenu.addItem(ActionIds.lfsLock, "Lock", shortcutRegistrar);

        lfsMenu.addItem(ActionIds.lfsUnlock, "Unlock", shortcutRegistrar);

        lfsMenu.addSeparator();
        str = DialogStrings.appendEllipsis("Prune");
        lfsMenu.addItem(ActionIds.lfsPrune, str, shortcutRegistrar);

        return lfsMenu;
    }

    private static MenuStructure createEditGitConfigMenu(ShortcutRegistrar shortcutRegistrar) {
        // A two-entry submenu, added to the file menu by createFileMenu.
        MenuStructure editGitConfigMenu = new MenuStructure("Edit Git Config");
        editGitConfigMenu.addItem(ActionIds.repositoryEditConfig, "Repository", shortcutRegistrar);

        editGitConfigMenu.addItem(ActionIds.repositoryEditConfigUser, "User", shortcutRegistrar);

        return editGitConfigMenu;
    }

    private static MenuStructure createSubmodulesMenu(ShortcutRegistrar shortcutRegistrar) {
        // Builds the submodules submenu in three groups: init, sync and reset; register; then
        // deactivate, deinit and unregister.
        MenuStructure submoduleMenu = new MenuStructure(MenuStrings.getSubmoduleLabel());

        submoduleMenu.addItem(ActionIds.submoduleInit, SubmoduleLabels.getInitializeText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.submoduleSync, SubmoduleLabels.getLocalizedSynchronizeText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.submoduleReset, SubmoduleLabels.getLocalizedResetText(), shortcutRegistrar);

        submoduleMenu.addSeparator();
        submoduleMenu.addItem(ActionIds.submoduleRegister, SubmoduleLabels.getAddText(), shortcutRegistrar);

        submoduleMenu.addSeparator();
        String deactivateText = DialogStrings.appendEllipsis("Deactivate");
        submoduleMenu.addItem(ActionIds.submoduleDeactivate, deactivateText, shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.submoduleDeinit, SubmoduleLabels.getLocalizedDeinitText(), shortcutRegistrar);

        submoduleMenu.addItem(ActionIds.submoduleUnregister, SubmoduleLabels.getLocalizedUnregisterActionText(), shortcutRegistrar);
        return submoduleMenu;
    }

    private static MenuStructure createBisectMenu(ShortcutRegistrar actionContext) {
        // Four bisect entries, with labels from BisectTexts and no keys or icons.
        MenuStructure menu = new MenuStructure(BisectTexts.menuTitle());

        menu.addItem(ActionIds.bisectStart, BisectTexts.startName(), actionContext);

        menu.addItem(ActionIds.bisectGood, BisectTexts.markGoodName(), actionContext);

        menu.addItem(ActionIds.bisectBad, BisectTexts.markBadName(), actionContext);

        menu.addItem(ActionIds.bisectExit, BisectTexts.resetName(), actionContext);

        return menu;
    }

    private static MenuStructure createGitFlowMenu(ShortcutRegistrar actionContext) {
        // Builds the Git-Flow submenu. The flowContext entry comes first and also appears on the
        // createToolbar layout. The feature and hotfix items carry icons, while the release,
        // support and configure items do not.
        MenuStructure menu = new MenuStructure("Git-Flow");
        ShortcutBuilder menuitemstructure;

        menuitemstructure = menu.addItem(ActionIds.flowContext, DialogStrings.appendEllipsis("Git-Flow"), actionContext);
        menuitemstructure.iconWithTooltip(Icons.gitFlowStart(), "Git-Flow", "Start or finish a new Git-Flow feature.");

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.flowFeatureStart, DialogStrings.appendEllipsis("Start Feature"), actionContext);
        menuitemstructure.iconWithTooltip(Icons.gitFlowStart(), "Start", "Start a new Git-Flow feature.");

        menu.addItem(ActionIds.flowIntegrateDevelop, DialogStrings.appendEllipsis("Integrate Develop"), actionContext);

        menuitemstructure = menu.addItem(ActionIds.flowFeatureFinish, DialogStrings.appendEllipsis("Finish Feature"), actionContext);
        menuitemstructure.iconWithTooltip(Icons.gitFlowFinish(), "Finish", "Finish a Git-Flow feature.");

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.flowHotfixStart, DialogStrings.appendEllipsis("Start Hotfix"), actionContext);
        menuitemstructure.iconWithTooltip(Icons.hotfixStart(), "Start", "Start a new Git-Flow hotfix.");

        menuitemstructure = menu.addItem(ActionIds.flowHotfixFinish, DialogStrings.appendEllipsis("Finish Hotfix"), actionContext);
        menuitemstructure.iconWithTooltip(Icons.hotfixFinish(), "Finish", "Finish a Git-Flow hotfix.");

        menu.addSeparator();
        // The release items get labels only, no icon or tooltip.
        menu.addItem(ActionIds.flowReleaseStart, DialogStrings.appendEllipsis("Start Release"), actionContext);

        menu.addItem(ActionIds.flowReleaseFinish, DialogStrings.appendEllipsis("Finish Release"), actionContext);

        menu.addSeparator();
        menu.addItem(ActionIds.flowSupportStart, DialogStrings.appendEllipsis("Start Support Branch"), actionContext);

        menu.addSeparator();
        menu.addItem(ActionIds.flowConfigure, DialogStrings.appendEllipsis("Configure"), actionContext);

        return menu;
    }

    private static MenuStructure createRebaseMenu(ShortcutRegistrar actionContext) {
        // Builds the rebase submenu: rebase HEAD to the selection, continue, skip and abort, then
        // rebase onto HEAD, interactive rebase and split.
        MenuStructure menu = new MenuStructure("Rebase");
        ShortcutBuilder menuitemstructure;

        // The menu text comes from rebaseHeadDescription, while the tooltip title and text come
        // from localizedRebaseHeadTo and rebaseLabel. The item is bound to PRIMARY+D.
        menuitemstructure = menu.addItem(ActionIds.rebaseHeadTo, RebaseTexts.rebaseHeadDescription(), actionContext);
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY, 'D');
        menuitemstructure.iconWithTooltip(Icons.rebase(), RebaseTexts.localizedRebaseHeadTo(), RebaseTexts.rebaseLabel());

        menu.addItem(ActionIds.rebaseContinue, RebaseTexts.continueDescription(), actionContext);

        menu.addItem(ActionIds.rebaseSkip, RebaseTexts.skipDescription(), actionContext);

        menu.addItem(ActionIds.rebaseAbort, RebaseTexts.abortDescription(), actionContext);

        menu.addSeparator();
        menuitemstructure = menu.addItem(ActionIds.rebaseToHead, RebaseTexts.rebaseName(), actionContext);
        // Rebase onto HEAD adds Shift to the same letter, giving PRIMARY+Shift+D.
        menuitemstructure.keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'D');

        menu.addItem(ActionIds.rebaseInteractive, RebaseTexts.localizedInteractiveFrom(), actionContext);

        // The split entry uses the branchSplit id, and its label comes from RebaseTexts.
        menu.addItem(ActionIds.branchSplit, RebaseTexts.modifyOrSplitName(), actionContext);

        return menu;
    }
}
