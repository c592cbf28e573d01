/*
 * Builds a popup menu of tool actions. showAt wraps the menu in a MenuAccessor, lets the subclass
 * fill it through populate, and adds a "No items" label when nothing was added. While populating,
 * subclasses call addTools or addItem, and each added action is recorded in items. Actions added
 * during one showAt stay registered until releaseMenu unregisters and drops all of them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolContextMenu implements PopupMenuShower {

	/**
	 * Actions added since the last release; they stay here until disposeItems unregisters them.
	 */
	private final List items;
	private final ActionLookup menuFactory;
	private final ToolRegistry toolRegistry;

	/**
	 * Returns null for a tool that should get no entry.
	 */
	@Nullable
	protected abstract ContextAction createToolItem(@NotNull EditorSetting tool);

	/**
	 * The point may be null, so implementations must handle a menu shown without a position.
	 */
	protected abstract void populate(@NotNull MenuAccessor menuAccessor, @Nullable Point point);

	protected ToolContextMenu(@NotNull ActionLookup menuFactory, @NotNull ToolRegistry toolRegistry) {
		this.items = new ArrayList<>();
		this.menuFactory = menuFactory;
		this.toolRegistry = toolRegistry;
	}

	@Override
	public final void showAt(@NotNull Menu menu, @Nullable Point position) {
		MenuAccessor menuAccessor = new MenuAccessor(menu, menuFactory);

		populate(menuAccessor, position);

		MenuBuilder content = menuAccessor.getMenu();
		if (content.isEmpty()) {
			content.addLabel("No items");
		}
		content.getMenu();
	}

	@Override
	public void releaseMenu(@NotNull Menu menu) {
		disposeItems();
	}

	/**
	 * Asks the subclass for one action per registered tool, in registry order, and adds only
	 * non-null actions that report themselves visible.
	 */
	protected final void addTools(@NotNull MenuAccessor accessor) {
		Iterator toolIterator = toolRegistry.getTools().iterator();
		while (toolIterator.hasNext()) {
			EditorSetting tool = (EditorSetting) toolIterator.next();
			ContextAction item = createToolItem(tool);
			if (item != null && item.isVisible()) {
				addItem(item, accessor.getMenu());
			}
		}
	}

	protected final void addItem(ContextAction contextAction, MenuBuilder menuContent) {
		items.add(contextAction);
		menuContent.addNonDefault(contextAction);
	}

	/**
	 * Removing through the iterator leaves the list empty, so a second release has nothing left to
	 * unregister.
	 */
	private void disposeItems() {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			ContextAction item = (ContextAction) i.next();
			item.unregister();
			i.remove();
		}
	}
}
