/*
 * Builds the global menu with checkout and merge, a separator, then branch close; the passed list
 * is ignored and reset has nothing to clear.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GlobalMenuSpec extends ListUpdater
{
	final MainWindowController owner;

	GlobalMenuSpec(MainWindowController controller)
	{
		this.owner = controller;
	}

	@Override
	public void update(@Nullable List list, @NotNull MenuAccessor menu)
	{
		// Only the menu is required; the list may be null because it is never read.
		if (menu == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		menu.addItem(ActionIds.checkout);
		menu.addItem(ActionIds.merge);

		menu.addSeparator();

		menu.addItem(ActionIds.branchClose);
	}

	@Override
	public void reset() { }
}
