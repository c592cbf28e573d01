/*
 * Defines the action ids and builds the menus of the index editor window. The constructor fills
 * one MenuBuilder2 with file, view, content-mode, layout and window groups. Each group registers
 * its shortcuts in the shared ActionRegistry2, and removeEmpty runs once all groups are in.
 * IndexEditorContent takes the registry and the toolbar model from here and binds handlers to
 * these ids. addLayoutItem later turns the model into the menu bar of a given window frame.
 */
package norterex;

import org.eclipse.swt.SWT;

public final class IndexEditorActions {
    /**
     * Ids shared with IndexEditorContent, which maps each one to a handler; the four layout ids
     * select MergeLayout ALL, LEFT_RIGHT_ABOVE, LEFT and RIGHT.
     */
    public static final ActionId saveAction = ActionId.of("file-save");
    public static final ActionId layoutAllAction = ActionId.of("view-layout-all");
    public static final ActionId layoutLeftRightAboveMergeAction = ActionId.of("view-layout-left-right-above-merge");
    public static final ActionId layoutLeftMergeAction = ActionId.of("view-layout-left-merge");
    public static final ActionId layoutRightMergeAction = ActionId.of("view-layout-right-merge");

    /**
     * Passed to every create*Group method as its ShortcutRegistrar, so every item's key stroke
     * ends up in this one registry.
     */
    private final ActionRegistry2 actionRegistry = new ActionRegistry2();
    private final MenuBuilder2 toolbarModel = new MenuBuilder2();

    public IndexEditorActions() {
        // Groups are added in this fixed order, and removeEmpty comes only after the last one so
        // that it sees every group's final content.
        this.toolbarModel.addItem(createFileGroup(this.actionRegistry));
        this.toolbarModel.addItem(createViewGroup(this.actionRegistry));
        this.toolbarModel.addItem(createContentModeGroup(this.actionRegistry));
        this.toolbarModel.addItem(createLayoutGroup(this.actionRegistry));
        this.toolbarModel.addItem(createWindowGroup(this.actionRegistry));
        this.toolbarModel.removeEmpty();
    }

    public ActionRegistry2 getActionRegistry() {
        return this.actionRegistry;
    }

    public MenuBuilder2 getToolbarModel() {
        return this.toolbarModel;
    }

    /**
     * A fresh SettingsRegistry is filled with the frame's window settings and then used, together
     * with the lookup, to build the menu bar on the frame's shell; IndexEditorContent passes its
     * required actions as the lookup.
     */
    public void addLayoutItem(ActionLookup lookup, WindowFrame frame) {
        SettingsRegistry settingsRegistry = new SettingsRegistry();
        frame.registerWindowSetting(settingsRegistry);
        this.toolbarModel.buildMenuBar(lookup, settingsRegistry, frame.getShell());
    }

    private MenuStructure createFileGroup(ShortcutRegistrar shortcuts) {
        MenuStructure result = new MenuStructure(MenuCategory.file());

        // Bound to Control+S; the icon, title and tooltip serve wherever the save action is shown
        // as a button, such as the toolbar built in IndexEditorContent.
        result.addItem(
                saveAction,
                SaveDialogTexts.getSaveLabel(),
                shortcuts
        ).keyStrokeCodes(KeyModifiers.CONTROL, 'S').iconWithTooltip(CompareSettingsImages.getSaveIcon(), SaveDialogTexts.getSaveTitle(), SaveDialogTexts.getSaveTooltip());

        result.addSeparator();

        AbstractWindow.addCloseMenu(result, shortcuts);

        return result;
    }

    private MenuStructure createViewGroup(ShortcutRegistrar shortcuts) {
        MenuStructure result = new MenuStructure(MenuCategory.view());

        HtmlTags.addEditItems(result, shortcuts);

        result.addSeparator();
        HtmlTags.addSearchItems(result, true, shortcuts);

        result.addSeparator();

        ShortcutBuilder item = result.addItem(
                DiffActions.takeLeftAction,
                UiTexts.takeLeftBlockLabel(),
                shortcuts
        );
        // The modifier code differs between Mac and other platforms, while the key code stays the
        // same; take-right below follows the same pattern with its own key code.
        item.keyStrokeCodes(Platform2.isMac() ? 4456448 : 65536, 16777220).iconWithTooltip(CompareImages.getTakeLeftImage(), UiTexts.takeLeftLabel(), UiTexts.takeLeftTooltip());

        item = result.addItem(
                DiffActions.takeRightAction,
                UiTexts.takeRightBlockLabel(),
                shortcuts
        );
        item.keyStrokeCodes(Platform2.isMac() ? 4456448 : 65536, 16777219).iconWithTooltip(CompareImages.getTakeRightImage(), UiTexts.takeRightLabel(), UiTexts.takeRightTooltip());

        result.addSeparator();

        CustomizeActionBase.register(result, shortcuts);

        return result;
    }

    /**
     * Holds the four layout choices, whitespace handling, full screen, syntax items and general
     * view items, separated into blocks.
     */
    private MenuStructure createContentModeGroup(ShortcutRegistrar shortcuts) {
        MenuStructure result = new MenuStructure(MenuCategory.contentMode());

        ShortcutBuilder item = result.addItem(
                layoutAllAction,
                "All",
                shortcuts
        );
        // The four content modes get Control+Shift+1 to 4, in the order All, HEAD and Index, Index
        // and Working Tree, HEAD and Working Tree above Index.
        item.keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '1').iconWithTooltip(LayoutImages.allIcon(), "All", "Show the HEAD, Index and working tree file content.");

        item = result.addItem(
                layoutLeftMergeAction,
                "HEAD and Index",
                shortcuts
        );
        item.keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '2').iconWithTooltip(LayoutImages.headIndexIcon(), "HEAD + Index", "Show the HEAD and Index file content.");

        item = result.addItem(
                layoutRightMergeAction,
                "Index and Working Tree",
                shortcuts
        );
        item.keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '3').iconWithTooltip(LayoutImages.indexWorkingIcon(), "Index + Working Tree", "Show the Index and working tree file.");

        item = result.addItem(
                layoutLeftRightAboveMergeAction,
                "HEAD and Working Tree Above Index",
                shortcuts
        );
        // The menu label names the HEAD and working tree above the Index, while the short toolbar
        // label is "Index Below"; IndexEditorContent binds this id to
        // MergeLayout.LEFT_RIGHT_ABOVE.
        item.keyStrokeCodes(SWT.CTRL | SWT.SHIFT, '4').iconWithTooltip(LayoutImages.headWorkingAboveIndexIcon(), "Index Below", "Show the HEAD and working tree above the Index file content.");

        result.addSeparator();

        DiffActions.addWhitespaceItems(result, shortcuts);

        result.addSeparator();

        AbstractWindow.addFullScreenMenu(result, shortcuts);

        HtmlTags.addSyntaxItems(result, shortcuts);

        result.addSeparator();

        HtmlTags.addViewItems(result, shortcuts);

        return result;
    }

    /**
     * Holds the key bindings from ComparePreview, followed by the go-to-line item.
     */
    private MenuStructure createLayoutGroup(ShortcutRegistrar shortcuts) {
        MenuStructure result = new MenuStructure(MenuCategory.layout());

        ComparePreview.bindKeys(result, shortcuts);

        result.addSeparator();

        HtmlTags.addGotoLineItem(result, shortcuts);

        return result;
    }

    private MenuStructure createWindowGroup(ShortcutRegistrar shortcuts) {
        MenuStructure result = new MenuStructure(MenuCategory.window());

        AbstractWindow.addWindowMenu(result, shortcuts);

        // The id "windows" is added after the standard window menu entries.
        result.addItemId("windows");

        return result;
    }
}
