/*
 * Builds the conflict solver's menu bar description and the action registry its items are bound
 * to. The constructor creates five menus in this order: file, merge, view, navigation and window.
 * Each one registers its items and shortcuts in the shared ActionRegistry2. runAction later turns
 * the description into a real menu bar for one window.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public class ConflictSolverMenus {
    /**
     * Action identifiers for the items this class adds itself; the other items come from helpers
     * such as HtmlTags, DiffActions and AbstractWindow.
     */
    public static final ActionId OPEN_BASE = ActionId.of("file-open-base");

    public static final ActionId SAVE = ActionId.of("file-save");

    public static final ActionId LAYOUT_ALL = ActionId.of("view-layout-all");
    public static final ActionId LAYOUT_LEFT_RIGHT_ABOVE_MERGE = ActionId.of("view-layout-left-right-above-merge");
    public static final ActionId LAYOUT_LEFT_MERGE = ActionId.of("view-layout-left-merge");
    public static final ActionId LAYOUT_RIGHT_MERGE = ActionId.of("view-layout-right-merge");

    public static final ActionId PREVIOUS_CONFLICT = ActionId.of("goto-previous-conflict");
    public static final ActionId NEXT_CONFLICT = ActionId.of("goto-next-conflict");
    private final ActionRegistry2 actionSet;
    private final MenuBuilder2 menuManager;

    /**
     * functional only reaches the view menu, where it picks the layout texts that MergeActionTexts
     * takes it for.
     */
    public ConflictSolverMenus(boolean functional) {
        this.actionSet = new ActionRegistry2();
        this.menuManager = new MenuBuilder2();
        this.menuManager.addItem(createBaseMenu(this.actionSet));
        this.menuManager.addItem(createMergeMenu(this.actionSet));
        this.menuManager.addItem(createLayoutMenu(functional, this.actionSet));
        this.menuManager.addItem(createNavigationMenu(this.actionSet));
        this.menuManager.addItem(createWindowsMenu(this.actionSet));
        // Runs once all five menus are in place, so it sees the full structure.
        this.menuManager.removeEmpty();
    }

    /**
     * The same registry each create method received as its ShortcutRegistrar.
     */
    public ActionRegistry2 getActionSet() {
        return actionSet;
    }

    public void runAction(ActionLookup actionLookup, WindowFrame windowFrame) {
        // A fresh SettingsRegistry per call collects that window's own setting before the menu bar
        // is built on its shell, so windows never share a registry.
        SettingsRegistry registry = new SettingsRegistry();
        windowFrame.registerWindowSetting(registry);
        menuManager.buildMenuBar(actionLookup, registry, windowFrame.getShell());
    }

    public MenuBuilder2 getMenuManager() {
        return menuManager;
    }

    @NotNull
    private MenuStructure createBaseMenu(ShortcutRegistrar actionSet) {
        MenuStructure menuStructure = new MenuStructure(ConflictSolverTexts.getFileMenuName());
        menuStructure.addItem(OPEN_BASE, ConflictSolverTexts.getOpenBaseName(), actionSet).iconWithTooltip(MergeIcons.getOpenBase(), "Base Changes", "Open the left and right changes from the common base file.");
        menuStructure.addItem(SAVE, SaveActionTexts.getName(), actionSet).keyStrokeCodes(KeyModifiers.PRIMARY, 'S').iconWithTooltip(CompareSettingsImages.getSaveIcon(), SaveActionTexts.getLabel(), SaveActionTexts.getDescription());
        menuStructure.addSeparator();
        AbstractWindow.addCloseMenu(menuStructure, actionSet);
        if (menuStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return menuStructure;
    }

    @NotNull
    private MenuStructure createMergeMenu(ShortcutRegistrar actionSet) {
        MenuStructure menuStructure = new MenuStructure(ConflictSolverTexts.getMergeMenuName());
        HtmlTags.addEditItems(menuStructure, actionSet);
        menuStructure.addSeparator();
        HtmlTags.addSearchItems(menuStructure, true, actionSet);
        menuStructure.addSeparator();
        // Take-left is bound to the right arrow and take-right to the left arrow. The modifier is
        // Command plus Ctrl on Mac and Alt elsewhere. The two combined takes below get no
        // shortcut.
        menuStructure.addItem(DiffActions.takeLeftAction, MergeActionTexts.getTakeLeftName(), actionSet).keyStrokeCodes(Platform2.isMac() ? SWT.COMMAND | SWT.CTRL : SWT.ALT, SWT.ARROW_RIGHT).iconWithTooltip(CompareImages.getTakeLeftImage(), MergeActionTexts.getTakeLeftLabel(), MergeActionTexts.getTakeLeftDescription());
        menuStructure.addItem(DiffActions.takeRightAction, MergeActionTexts.getTakeRightName(), actionSet).keyStrokeCodes(Platform2.isMac() ? SWT.COMMAND | SWT.CTRL : SWT.ALT, SWT.ARROW_LEFT).iconWithTooltip(CompareImages.getTakeRightImage(), MergeActionTexts.getTakeRightLabel(), MergeActionTexts.getTakeRightDescription());
        menuStructure.addItem(DiffActions.takeLeftRightAction, MergeActionTexts.getTakeLeftRightName(), actionSet).iconWithTooltip(CompareImages.getTakeLeftRightImage(), MergeActionTexts.getTakeLeftRightLabel(), MergeActionTexts.getTakeLeftRightDescription());
        menuStructure.addItem(DiffActions.takeRightLeftAction, MergeActionTexts.getTakeRightLeftName(), actionSet).iconWithTooltip(CompareImages.getTakeRightLeftImage(), MergeActionTexts.getTakeRightLeftLabel(), MergeActionTexts.getTakeRightLeftDescription());
        menuStructure.addSeparator();
        CustomizeActionBase.register(menuStructure, actionSet);
        if (menuStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return menuStructure;
    }

    @NotNull
    private MenuStructure createLayoutMenu(boolean functional, ShortcutRegistrar actionSet) {
        MenuStructure menuStructure = new MenuStructure(ConflictSolverTexts.getViewMenuName());
        // The layout-all name is the same either way; only its description takes functional.
        menuStructure.addItem(LAYOUT_ALL, MergeActionTexts.getLayoutAllName(), actionSet).keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '1').iconWithTooltip(MergeIcons.getLayoutAll(), MergeActionTexts.getLayoutAllName(), MergeActionTexts.getLayoutAllDescription(functional));
        menuStructure.addItem(LAYOUT_LEFT_MERGE, MergeActionTexts.getLayoutLeftMergeName(functional), actionSet).keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '2').iconWithTooltip(MergeIcons.getLayoutLeftMerge(), MergeActionTexts.getLayoutLeftMergeLabel(functional), MergeActionTexts.getLayoutLeftMergeDescription(functional));
        menuStructure.addItem(LAYOUT_RIGHT_MERGE, MergeActionTexts.getLayoutRightMergeName(functional), actionSet).keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '3').iconWithTooltip(MergeIcons.getLayoutRightMerge(), MergeActionTexts.getLayoutRightMergeLabel(functional), MergeActionTexts.getLayoutRightMergeDescription(functional));
        menuStructure.addItem(LAYOUT_LEFT_RIGHT_ABOVE_MERGE, MergeActionTexts.getLayoutLeftRightAboveMergeName(functional), actionSet).keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '4').iconWithTooltip(MergeIcons.getLayoutLeftRightAboveMerge(), MergeActionTexts.getLayoutLeftRightAboveMergeLabel(functional), MergeActionTexts.getLayoutLeftRightAboveMergeDescription(functional));
        menuStructure.addSeparator();
        DiffActions.addWhitespaceItems(menuStructure, actionSet);
        menuStructure.addSeparator();
        AbstractWindow.addFullScreenMenu(menuStructure, actionSet);
        HtmlTags.addSyntaxItems(menuStructure, actionSet);
        menuStructure.addSeparator();
        HtmlTags.addViewItems(menuStructure, actionSet);
        if (menuStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return menuStructure;
    }

    @NotNull
    private MenuStructure createNavigationMenu(ShortcutRegistrar actionSet) {
        MenuStructure menuStructure = new MenuStructure(ConflictSolverTexts.getNavigationMenuName());
        ComparePreview.bindKeys(menuStructure, actionSet);
        menuStructure.addSeparator();
        // Previous conflict is Ctrl+Shift+F6 and next conflict is Ctrl+F6, so adding Shift
        // reverses the direction.
        menuStructure.addItem(PREVIOUS_CONFLICT, ConflictSolverTexts.getPreviousConflictName(), actionSet).keyStrokeCodes(SWT.CTRL | SWT.SHIFT, SWT.F6).iconWithTooltip(MergeIcons.getPreviousConflict(), ConflictSolverTexts.getPreviousConflictLabel(), ConflictSolverTexts.getPreviousConflictDescription());
        menuStructure.addItem(NEXT_CONFLICT, ConflictSolverTexts.getNextConflictName(), actionSet).keyStrokeCodes(SWT.CTRL, SWT.F6).iconWithTooltip(MergeIcons.getNextConflict(), ConflictSolverTexts.getNextConflictLabel(), ConflictSolverTexts.getNextConflictDescription());
        menuStructure.addSeparator();
        HtmlTags.addGotoLineItem(menuStructure, actionSet);
        if (menuStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return menuStructure;
    }

    @NotNull
    private MenuStructure createWindowsMenu(ShortcutRegistrar actionSet) {
        // Window menu: the window items from AbstractWindow followed by an item id named windows.
        MenuStructure menuStructure = new MenuStructure(ConflictSolverTexts.getWindowMenuName());
        AbstractWindow.addWindowMenu(menuStructure, actionSet);
        menuStructure.addItemId("windows");
        if (menuStructure == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return menuStructure;
    }

}
