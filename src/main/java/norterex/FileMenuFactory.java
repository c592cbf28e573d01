/*
 * Builds the menu structure of an editor window: File, Edit, a view menu and Window. Every menu
 * registers its actions and shortcuts in one shared action registry. The constructor adds the four
 * menus to the menu builder and then removes empty ones. registerAction later turns that structure
 * into a real menu bar for a given window frame.
 */
package norterex;

public final class FileMenuFactory
{
    /**
     * Action id of the save item; other code can look it up by this id.
     */
    public static final ActionId FILE_SAVE = ActionId.of("file-save");
    private final ActionRegistry2 actions = new ActionRegistry2();
    private final MenuBuilder2 toolbar = new MenuBuilder2();

    public FileMenuFactory()
    {
        this.toolbar.addItem(createFileMenu(this.actions));
        this.toolbar.addItem(createEditMenu(this.actions));
        this.toolbar.addItem(createToolsMenu(this.actions));
        this.toolbar.addItem(createWindowMenu(this.actions));
        // Runs after all menus are added, so a menu that ended up with no items is dropped from
        // the bar.
        this.toolbar.removeEmpty();
    }

    public ActionRegistry2 getActions()
    {
        return this.actions;
    }

    public MenuBuilder2 getToolbar()
    {
        return this.toolbar;
    }

    public void registerAction(ActionLookup lookup, WindowFrame frame)
	{
        // Each call makes a fresh settings registry, so each frame gets its own window settings.
        SettingsRegistry windowSettings = new SettingsRegistry();

		// The registry is registered with the frame before the menu bar is built, so building the
		// bar uses settings the frame already knows about.
		frame.registerWindowSetting( windowSettings );


		this.toolbar.buildMenuBar(lookup, windowSettings, frame.getShell());
	}

    private MenuStructure createFileMenu(ShortcutRegistrar registrar)
	{
        MenuStructure menu = new MenuStructure(MenuStrings.getFileMenu());

        // Save uses Ctrl+S and also gets a toolbar icon with its own title and tooltip.
        menu.addItem(FILE_SAVE, SaveDialogTexts.getSaveLabel(), registrar).keyStrokeCodes(KeyModifiers.CONTROL, 'S').iconWithTooltip(CompareSettingsImages.getSaveIcon(), SaveDialogTexts.getSaveTitle(), SaveDialogTexts.getSaveTooltip());

        menu.addSeparator();

        AbstractWindow.addCloseMenu(menu, registrar);

        return menu;
    }

    /**
     * Builds the Edit menu.
     */
    private MenuStructure createEditMenu( ShortcutRegistrar registrar )
    {
        MenuStructure menu = new MenuStructure(MenuStrings.getEditMenu());
        HtmlTags.addEditItems(menu, registrar);
        menu.addSeparator();
        HtmlTags.addSearchItems(menu, true, registrar);
        HtmlTags.addGotoLineItem(menu, registrar);
        menu.addSeparator();
        CustomizeActionBase.register(menu, registrar);
        return menu;
    }

    private MenuStructure createToolsMenu( ShortcutRegistrar registrar )
    {
        // Titled with the view menu string, and holds the full-screen item and the syntax items.
        MenuStructure menu = new MenuStructure(MenuStrings.getViewMenu());
        menu.addSeparator();
        AbstractWindow.addFullScreenMenu(menu, registrar);
        menu.addSeparator();
        HtmlTags.addSyntaxItems(menu, registrar);
        return menu;
    }

    private MenuStructure createWindowMenu(ShortcutRegistrar registrar)
    {
        MenuStructure menu = new MenuStructure(MenuStrings.getWindowMenu());

        AbstractWindow.addWindowMenu(menu, registrar);

        // Adds a placeholder item with the id "windows" after the standard window items.
        menu.addItemId("windows");

        return menu;
    }
}
