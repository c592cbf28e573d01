/*
 * Adds actions to a menu through a MenuBuilder, looking up actions by id with an ActionLookup.
 * Submenus get their own accessor that shares the same lookup.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

public final class MenuAccessor 
{
	private final MenuBuilder menuWrapper;
	private final ActionLookup itemLookup;
	
	public MenuAccessor(@NotNull Menu menu, @NotNull ActionLookup itemLookup)
	{
		this(new MenuBuilder(false, menu), itemLookup);
	}
	
	public MenuAccessor(@NotNull MenuBuilder menuWrapper, 
			@NotNull ActionLookup itemLookup)
	{
		this.menuWrapper = menuWrapper;
		this.itemLookup = itemLookup;
	}

	public boolean addItem(@NotNull ActionId id)
	{
		UiAction item = itemLookup.find(id);
		// Returns false and adds nothing when the id is unknown or the action is not visible, so
		// callers can tell whether an entry appeared.
		if (item == null || !item.isVisible())
			return false;
		menuWrapper.addNonDefault(item);
		return true;
	}
	
	public void addSeparator()
	{
		menuWrapper.refreshDirty();
	}
	
	public void addItem(@NotNull UiAction item)
	{
		menuWrapper.addNonDefault(item);
	}
	
	public MenuBuilder getMenu()
	{
		return menuWrapper;
	}
	
	public MenuAccessor getSubmenu(String label)
	{
		// The child accessor reuses this lookup, so ids resolve the same way inside submenus.
		MenuBuilder sub = menuWrapper.addSubmenu(label);
		return new MenuAccessor(sub, itemLookup);
	}

}
