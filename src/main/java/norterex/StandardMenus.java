package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the standard Edit and View menus of the read-only text windows, such as the annotate
 * window. Their items are the shared ones of {@link HtmlTags}.
 */
public final class StandardMenus
{
	private StandardMenus()
	{
	}

	/**
	 * The Edit menu: copy, then the search items without replace, as the text cannot be changed.
	 */
	@NotNull
	public static MenuStructure createLogMenu(@NotNull ShortcutRegistrar shortcuts)
	{
		MenuStructure menu = new MenuStructure(MenuStrings.getEditMenu());
		HtmlTags.addCopyItem(menu, shortcuts);
		menu.addSeparator();
		HtmlTags.addSearchItems(menu, false, shortcuts);
		return menu;
	}

	/**
	 * The View menu: syntax and line numbers, then the view settings.
	 */
	@NotNull
	public static MenuStructure createEditMenu(@NotNull ShortcutRegistrar shortcuts)
	{
		MenuStructure menu = new MenuStructure(MenuStrings.getViewMenu());
		HtmlTags.addSyntaxItems(menu, shortcuts);
		menu.addSeparator();
		HtmlTags.addViewItems(menu, shortcuts);
		return menu;
	}
}
