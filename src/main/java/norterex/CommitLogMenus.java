/*
 * Builds the menu model of the commit log window once, in the constructor, and then hands it out.
 * The constructor fills an ActionRegistry2 and a MenuBuilder2: first the top-level menus, then
 * menus created directly on the builder, and last a map from action id to name that backs the
 * label provider. runWithTools later turns the model into a real menu bar for a window.
 * attachCommitHandler replays the Changes menu into each view content's options menu through
 * CommitLogAction.
 */
package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class CommitLogMenus {

    private final ActionRegistry2 model;
    private final MenuBuilder2 menus;
    /**
     * The Changes menu, kept so attachCommitHandler can replay its items into each content's
     * options menu.
     */
    private final MenuStructure commitMenu;
    /**
     * Maps an action id to the name collected in the constructor.
     */
    private final MenuItemNamer labelProvider;

    public CommitLogMenus() {
        model = new ActionRegistry2();
        menus = new MenuBuilder2();

        // The local builders below receive the model as their ShortcutRegistrar.
        menus.addItem(MenuFactory.createFileMenu(model, true));
        menus.addItem(createCommitMenu(model));
        menus.addItem(createToolbarMenu(model));
        menus.addItem(MenuFactory.createRemoteMenu(model));
        menus.addItem(MenuFactory.createActionsMenu(model, true));
        menus.addItem(MenuFactory.createGitMenu(model));
        menus.addItem(MenuFactory.createOpenMenu(model, true));
        menus.addItem(createToolsMenu());
        menus.addItem(createPullRequestMenu(model));
        menus.addItem(createWindowMenu(model));
        menus.addItem(MenuFactory.createHelpMenu(model));
        menus.addItem(MenuFactory.createDebugMenu(model));

        // From here on, menus are created with addMenu on the builder itself instead of being
        // built apart and passed to addItem.
        commitMenu = createChangesMenu(menus, model);
        MenuFactory.addRepositoriesMenu(menus, model);
        MenuFactory.addBranchesMenu(menus, model);
        createCommitsMenu(menus, model);
        MenuFactory.addRepositoryItems(menus, model);

        // Runs after every menu above exists, so all of them are there to walk when the name map
        // is built.
        final Map<ActionId, String> names = ActionPathCollector.collectActions(menus, model);
        // Map.get gives null for an id that was not collected.
        labelProvider = actionId -> names.get(actionId);
    }

    public ActionRegistry2 getModel() {
        return model;
    }

    public MenuBuilder2 getMenus() {
        return menus;
    }

    /**
     * Builds the real menu bar on the frame's shell. A fresh SettingsRegistry gets the frame's
     * window setting and the tools builder under the key "tools", the same id that the Tools menu
     * reserves with addItemId. Both registrations come before buildMenuBar, which receives the
     * registry.
     */
    public void runWithTools(
        @NotNull final ActionLookup actionLookup,
        @NotNull final ToolMenuBuilder tools,
        @NotNull final WindowFrame frame) {
        final SettingsRegistry r = new SettingsRegistry();
        frame.registerWindowSetting(r);
        r.register("tools", tools);

        menus.buildMenuBar(actionLookup, r, frame.getShell());
    }

    public MenuItemNamer getLabelProvider() {
        return labelProvider;
    }

    /**
     * One toolbar structure with diff navigation is built here and shared by every content the
     * filter is applied to. For each content, the filter adds the filtered toolbar items and an
     * options menu. That menu's builder is filled by visiting the Changes menu with a
     * CommitLogAction, so each Changes action that actionLookup finds appears there.
     */
    public void attachCommitHandler(final AbstractLabelledView labelledView, final ActionLookup actionLookup) {
        final ToolBarStructure toolBar = new ToolBarStructure();
        DiffActions.addDiffNavigation(toolBar);

        labelledView.setFilter(content -> {
            toolBar.addFiltered(content, actionLookup);

            content.addOptionsMenu(menuBuilder ->
                commitMenu.accept(new CommitLogAction(CommitLogMenus.this, menuBuilder, actionLookup)));
        });
    }

    /**
     * Builds the menu under the Edit label: reveal and filter items, copy items, clear output,
     * child and parent navigation, Customize and, except on Mac, Preferences on the primary
     * modifier plus comma.
     */
    private MenuStructure createCommitMenu(final ShortcutRegistrar r) {
        final MenuStructure m = new MenuStructure(MenuStrings.getEditMenu());

        m.addItem(ActionIds.revealCommit, "Reveal Commit", r);
        m.addItem(ActionIds.filterCommits, "Filter Commits", r).keyStrokeCodes(KeyModifiers.PRIMARY, 'F');
        m.addItem(ActionIds.filterFiles, "Filter Files", r).keyStrokeCodes(KeyModifiers.PRIMARY, 'F');
        m.addSeparator();

        m.addItem(ActionIds.copyCommitMessage, "Copy Message", r);
        m.addItem(ActionIds.copyCommitId, "Copy ID", r);
        // keyStrokes takes modifier and key pairs, here Alt+Insert and Command|Ctrl+C.
        m.addItem(ActionIds.copyPath, "Copy Path", r).keyStrokes(SWT.ALT, SWT.INSERT, SWT.COMMAND | SWT.CTRL, 'C');
        // Reuses the accelerators defined on CopyPathActionBase instead of literal keys.
        m.addItem(ActionIds.copyRelativePath, "Copy Relative Path", r).accelerators(CopyPathActionBase.copyAltShortcut, CopyPathActionBase.copyShortcut);
        m.addItem(ActionIds.copyName, "Copy Name", r);
        m.addSeparator();

        CommandOutputManager.addClearOutputButton(ActionIds.clearOutput, m, r);

        m.addSeparator();
        m.addItem(ActionIds.gotoChildrenCommit, "Select Child Commit", r).keyStrokeCodes(SWT.ALT, SWT.ARROW_UP);
        m.addItem(ActionIds.gotoParentsCommit, "Select Parent Commit", r).keyStrokeCodes(SWT.ALT, SWT.ARROW_DOWN);

        m.addSeparator();

        m.addSeparator();
        m.addItem(ActionIds.customize, DialogStrings.appendEllipsis("Customize"), r);

        // Off Mac, Preferences is added to this menu; on Mac, no item is added here.
        if (!Platform2.isMac()) {
            m.addItem(ActionIds.preferences, PreferencesStrings.getTitle(), r).keyStrokeCodes(KeyModifiers.PRIMARY, ',');
        }
        return m;
    }

    private MenuStructure createToolbarMenu(final ShortcutRegistrar r) {
        final MenuStructure m = new MenuStructure(MenuStrings.getViewMenu());

        ComparePreview.bindKeys(m, r);

        m.addSeparator();
        // A modifier of 0 binds plain F5.
        m.addItem(ActionIds.refresh, "Refresh", r)
            .keyStrokeCodes(0, SWT.F5)
            .iconWithTooltip(Icons.getRefresh(), "Refresh", "Refresh the log view.");

        m.addSeparator();
        m.addItem(ActionIds.viewToolBar, "Show Toolbar", r);

        m.addSeparator();
        m.addItem(ActionIds.includeTrackedRemoteBranches, "Include Tracked Remote Branches", r);
        m.addItem(ActionIds.groupBranchCommitTogether, "Cluster Commits by Branch", r);

        m.addSeparator();
        m.addItem(ActionIds.viewSetAnchorCommit, "Set Anchor Commit", r).keyStrokes(SWT.CTRL, 'I', SWT.COMMAND, 'I');

        AbstractWindow.addFullScreenMenu(m, r);

        return m;
    }

    /**
     * Unlike most builders here, adds its menu through builder.addMenu and returns it, so the
     * constructor can keep it as commitMenu. The menu holds whitespace options, display options
     * and text view items, split by separators.
     */
    private MenuStructure createChangesMenu(final MenuBuilder2 builder, final ShortcutRegistrar r) {
        final MenuStructure m = builder.addMenu("Changes");

        ComparePreview.bindWhitespaceOptions(m, r);
        m.addSeparator();
        ComparePreview.bindDisplayOptions(m, r);
        m.addSeparator();
        DiffActions.addTextViewItems(m, r);

        return m;
    }

    /**
     * Adds the Commits menu through the builder, and its result is not kept. The menu holds the
     * reveal items and the coloring and working-tree display options.
     */
    private void createCommitsMenu(final MenuBuilder2 builder, final ShortcutRegistrar r) {
        final MenuStructure m = builder.addMenu("Commits");

        // Backspace with no modifier reveals the previous commit.
        m.addItem(ActionIds.revealPrevCommit, "Reveal Previous Commit", r)
            .keyStrokeCodes(0, SWT.BS)
            .icon(Icons.getSmallRevealCommit(), "Reveal selected commits before invoking Reveal Working Tree.");
        m.addItem(ActionIds.revealWorkingTree, "Reveal Working Tree", r)
            .icon(Icons.getSmallRevealWorkingtree(), "Reveal working tree node in graph.");
        m.addItem(ActionIds.logCommitsColoringDefault, "Default Coloring", r);
        m.addItem(ActionIds.logCommitsColoringBranch, "Branch Coloring", r);
        m.addItem(ActionIds.logCommitsColoringMerge, "Mergable Coloring", r);
        m.addItem(ActionIds.logCommitsColoringLegacy, "Varying Coloring", r);
        m.addItem(ActionIds.logShowOnlyFirstParents, "Show Only First Parents", r);
        m.addItem(ActionIds.logWorkingTreeIndexOnDemand, "Show Working Tree & Index On Demand", r);
        m.addItem(ActionIds.logWorkingTreeIndexPermanent, "Show Working Tree & Index Permanently", r);
    }

    /**
     * Holds only the placeholder id "tools", which matches the key that runWithTools registers the
     * tools builder under.
     */
    private MenuStructure createToolsMenu() {
        final MenuStructure m = new MenuStructure(MenuStrings.getToolsMenu());

        m.addItemId("tools");

        return m;
    }

    /**
     * Builds the pull request menu under the review label: create with Ctrl+Alt+U, add a comment,
     * step through comments with Ctrl+Alt+Down and Up, Sync on Shift+F5, then the settings items.
     */
    private MenuStructure createPullRequestMenu(final ShortcutRegistrar r) {
        final MenuStructure m = new MenuStructure(MenuStrings.getReviewLabel());

        m.addItem(ActionIds.reviewPullRequestCreate, DialogStrings.appendEllipsis("Create Pull Request"), r).keyStrokeCodes(SWT.CTRL | SWT.ALT, 'U');
        m.addItem(ActionIds.reviewCommentCreate, DialogStrings.appendEllipsis("Add Comment"), r);
        m.addSeparator();
        m.addItem(ActionIds.previewCommentNext, "Next Comment", r).keyStrokeCodes(SWT.CTRL | SWT.ALT, SWT.ARROW_DOWN);
        m.addItem(ActionIds.previewCommentPrevious, "Previous Comment", r).keyStrokeCodes(SWT.CTRL | SWT.ALT, SWT.ARROW_UP);
        m.addSeparator();
        m.addItem(ActionIds.reviewSync, "Sync", r).keyStrokeCodes(SWT.SHIFT, SWT.F5).icon(Icons.getSync(), "Sync with remote server.");
        m.addSeparator();
        m.addItem(ActionIds.reviewShowClosedPullRequests, "Show Closed Pull Requests", r);
        m.addSeparator();
        m.addItem(ActionIds.reviewConfigure, DialogStrings.appendEllipsis("Configure"), r);
        m.addItem(ActionIds.reviewDumpDatabase, "Dump Database", r);

        return m;
    }

    /**
     * Builds the Window menu: a new-window item except on Mac, the working tree window, the shared
     * window items, maximize and hide, nine view items, two perspectives, and a trailing "windows"
     * placeholder id.
     */
    private MenuStructure createWindowMenu(final ShortcutRegistrar r) {
        final MenuStructure m = new MenuStructure(MenuStrings.getWindowMenu());

        if (!Platform2.isMac()) {
            MenuFactory.addNewWindowItem(m, r);
        }

        // The view items below all use the primary modifier plus Shift, with the keys 1
        // through 9 in sequence. A new entry must not reuse one of those pairs.
        m.addItem(ActionIds.windowWorkingTree, "Show Working Tree Window", r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, 'N');

        AbstractWindow.addWindowMenu(m, r);

        // The items that addItem returns are handed to the shortcut registration helpers instead
        // of getting keys here.
        ToggleShortcutAction.registerShortcut(m.addItem(ActionIds.windowMaximizeRestore, "Maximize View", r));
        RegisterShortcutAction.registerShortcut(m.addItem(ActionIds.windowHideView, "Hide View", r));

        m.addSeparator();
        m.addItem(ActionIds.windowDirectories, "Repositories", r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '1');
        m.addItem(ActionIds.windowBranches, "Branches", r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '2');
        m.addItem(ActionIds.windowFiles, HistoryTexts.filesTitle(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '3');
        m.addItem(ActionIds.windowChanges, "Changes", r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '4');
        m.addItem(ActionIds.windowCommits, HistoryTexts.commitsTitle(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '5');
        m.addItem(ActionIds.windowCommitMessage, MenuStrings.getCommitMessageLabel(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '6');
        m.addItem(ActionIds.windowOutput, MenuStrings.getOutputMenu(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '7');
        m.addItem(ActionIds.windowDetails, HistoryTexts.detailsTitle(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '8');
        m.addItem(ActionIds.windowComments, HistoryTexts.commentsTitle(), r).keyStrokeCodes(KeyModifiers.PRIMARY | SWT.SHIFT, '9');

        m.addSeparator();
        // Two pairs, Ctrl+Alt+1 and Command+Alt+1; the Review perspective uses the same modifiers
        // with 2.
        m.addItem(ActionIds.windowLayoutSetMain, "Main Perspective", r)
            .keyStrokes(SWT.CTRL | SWT.ALT, '1', SWT.COMMAND | SWT.ALT, '1')
            .iconWithTooltip(Icons.getPerspectiveMain(), "Main", "Switch to the Main perspective.");
        m.addItem(ActionIds.windowLayoutSetReview, "Review Perspective", r)
            .keyStrokes(SWT.CTRL | SWT.ALT, '2', SWT.COMMAND | SWT.ALT, '2')
            .iconWithTooltip(Icons.getPerspectiveReview(), "Review", "Switch to the Review perspective.");
        m.addSeparator();
        // Reserves a slot by id, as "tools" does in the Tools menu.
        m.addItemId("windows");

        return m;
    }

}
