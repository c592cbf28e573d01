/*
 * Keeps a section of an SWT menu in step with the tool registry. update, or consume after casting
 * its argument, records the submenu's Menu and calls rebuild. rebuild removes the items it tagged
 * earlier under the "miratra.tool" data key and adds one item per tool action. It then assigns
 * mnemonics over these new items and the untouched items that others added. If no tool produced an
 * action, a disabled placeholder is shown instead. rebuild does nothing until update has supplied
 * a menu.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolMenuBuilder implements ObjectConsumer {

	/**
	 * Actions currently shown in the menu; cleared and refilled on every rebuild.
	 */
	private final Set actions;
	private final ToolRegistry registry;
	private Menu menu;

	protected ToolMenuBuilder(@NotNull ToolRegistry registry) {
		this.actions = new HashSet<>();
		this.registry = registry;
	}

	public void update(@NotNull SubMenuBuilder menuBuilder) {
		menu = menuBuilder.getMenu();
		rebuild();
	}

	@Nullable
	protected abstract ContextAction createToolItem(@NotNull EditorSetting tool);

	public void rebuild() {
		if (menu == null) {
			return;
		}

		MnemonicAssigner mnemonicCalculator = MnemonicAssigner.create();
		boolean hasNoTools = true;

		/*
		 * remove previously added tool items, keep all others
		 */
		for (int pos = menu.getItemCount(); pos-- > 0; ) {
			// Walking from the last index down keeps the remaining indices valid while items are
			// disposed.
			MenuItem item = menu.getItem(pos);
			Object tag = item.getData("miratra.tool");
			if (tag instanceof ContextAction) {
				((ContextAction) tag).unregister();
				item.dispose();
			} else if (tag == "miratra.tool") {
				// placeholder item
				item.dispose();
			} else {
				// item was not added by us
				mnemonicCalculator.addMenuItem(item);
			}
		}
		/*
		 * forget previous actions
		 */
		actions.clear();
		/*
		 * add all registered tools 
		 */
		Iterator toolIterator = registry.getTools().iterator();
		while (toolIterator.hasNext()) {
			EditorSetting tool = (EditorSetting) toolIterator.next();
			ContextAction item = createToolItem(tool);
			if (item == null) {
				// no action for this tool
				continue;
			}
			actions.add(item);
			MenuItem menuItem = ActionWidgets.createMenuItem(item, menu);
			// Tagging the item with its action lets the next rebuild find it, unregister the
			// action and dispose the item.
			menuItem.setData("miratra.tool", item);
			mnemonicCalculator.addMenuItem(menuItem);
			hasNoTools = false;
		}
		// Assigned only after every item is known, so foreign and tool items are handled together.
		mnemonicCalculator.assign();
		if (hasNoTools) {
			/*
			 * add "no tools" item
			 */
			MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
			menuItem.setText("<No tool configured>");
			menuItem.setEnabled(false);
			// The placeholder is tagged with the key string itself, so rebuild disposes it rather
			// than treating it as a foreign item.
			menuItem.setData("miratra.tool", "miratra.tool");
		}
	}

	/**
	 * Read-only view of the live set, so it changes when a later rebuild clears and refills it.
	 */
	public Set getAddedTools() {
		return Collections.unmodifiableSet(actions);
	}

	@Override
	public void consume(@NotNull Object item) {
		update((SubMenuBuilder) item);
	}
}
