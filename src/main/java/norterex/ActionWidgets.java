/*
 * Builds SWT buttons, menu items and tool items from a UiAction and keeps them in step with it.
 * Each factory picks the widget style from the action's flags and attaches a binding or property
 * listener that copies later property changes onto the widget. It also adds the action's own
 * selection listener, so a click runs the action. Menu items carry the action under the data key
 * "ACTION", which getAction reads back. Tool items get a ToolItemEventHandler that opens drop-down
 * menus and detaches the property listener on dispose.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ActionWidgets {
	@NotNull public static Button createButton(@NotNull UiAction action, @NotNull Composite parent) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		// The selectable flag goes to WidgetFactory.createToggleButton. With imageOnly false,
		// ButtonBinding always sets both the name as text and the icon.
		var button = WidgetFactory.createToggleButton(action.isSelectable(), parent);
		ButtonBinding.bind(button, action, false);
		button.addListener(SWT.Selection, action.createListener());
		if (button == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return button;
	}
	
	@NotNull
	public static Button createStyledButton(@NotNull UiAction action, @NotNull Composite parent) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		// With imageOnly true, ButtonBinding uses the name as text when there is no icon, or as
		// the tooltip when text is hidden, so the name must be set.
		Assertions.checkNotNull((Object) action.getName());
		var button = new Button(parent, SWT.FLAT);
		ButtonBinding.bind(button, action, true);
		button.addListener(SWT.Selection, action.createListener());
		if (button == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return button;
	}
	
	@NotNull
	public static MenuItem createMenuItem(@NotNull UiAction action, @NotNull Menu parent) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		int itemCount = parent.getItemCount();
		// A negative count is logged with a stack trace and clamped to 0, so the item goes first
		// instead of SWT getting a negative index.
		if (itemCount < 0) {
			LoggerFactory.getLogger("actionControls").error("Negative item count " + itemCount, new Throwable());
			itemCount = 0;
		}
		var menuItem = createMenuItemAt(action, parent, itemCount);
		if (menuItem == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return menuItem;
	}
	
	/**
	 * Creates a menu item for the given action at the given index.
	 */
	@NotNull
	public static MenuItem createMenuItemAt(@NotNull UiAction action, @NotNull Menu parent, int index) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		MenuItem menuItem = newMenuItem(action, parent, index);
		MenuItemActionBinding.bind(menuItem, action, false);
		menuItem.addListener(SWT.Selection, action.createListener());
		if (menuItem == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return menuItem;
	}

	/**
	 * Creates a menu item for the given action.
	 */
	@NotNull
	public static MenuItem createMenuItemAtEnd(@NotNull UiAction action, @NotNull Menu parent) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		var menuItem = newMenuItem(action, parent, parent.getItemCount());
		MenuItemActionBinding.bind(menuItem, action, true);
		menuItem.addListener(SWT.Selection, action.createListener());
		if (menuItem == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return menuItem;
	}
	
	public static void addToToolBar(@NotNull UiAction action, boolean showText, @NotNull ToolBar parent) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		Image icon = action.getIcon();
		MenuFiller detailsAction = action.getDetails();
		int kind;

		// A selectable action becomes RADIO or CHECK and must not also have a details menu.
		// Otherwise a details menu makes it DROP_DOWN, and a plain action becomes PUSH. For
		// example, a non-selectable action whose getDetails returns a filler gets an arrow that
		// opens that menu.
		if (action.isSelectable()) {
			Assertions.check(detailsAction == null);
			kind = action.isRadioStyle() ? SWT.RADIO : SWT.CHECK;
		} else if (detailsAction != null) {
			kind = SWT.DROP_DOWN;
		} else {
			kind = SWT.PUSH;
		}

		var item = new ToolItem(parent, kind);
		item.setImage(icon);
		item.setDisabledImage(action.getDisabledIcon());
		// Text is forced when there is no icon, so an icon-less item still shows something;
		// setToolItemText then requires icon text.
		if (showText || icon == null) {
			setToolItemText(action, item, icon);
		}

		item.setToolTipText(action.getFullToolTip());
		// isSelected asserts that the action is selectable, so selection is synced only for
		// selectable actions.
		if (action.isSelectable()) {
			item.setSelection(action.isSelected());
		}

		item.setEnabled(action.isEnabled());
		PropertyListener listener = name -> {
			if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
			// The listener stays on the action until the Dispose event reaches the handler, so a
			// late notification can find the item already disposed.
			if (item.isDisposed()) {
				return;
			}

			// ToolTip and Keystroke both fall through to the last branch, because the full tooltip
			// combines them. icon refreshes both images and IconText re-sets the label. Any other
			// name, such as Name, changes nothing here.
			if ("Enabled".equals(name)) {
				item.setEnabled(action.isEnabled());
			} else if ("Selected".equals(name)) {
				item.setSelection(action.isSelected());
			} else if (!"ToolTip".equals(name) && !"Keystroke".equals(name)) {
				if ("icon".equals(name)) {
					item.setImage(action.getIcon());
					item.setDisabledImage(action.getDisabledIcon());
				} else if ("IconText".equals(name)) {
					ToolBarFactory.setItemText(item, action);
				}
			} else {
				item.setToolTipText(action.getFullToolTip());
			}
		};
		action.addPropertyListener(listener);
		// One handler serves Selection, which runs the action or opens the details menu, and
		// Dispose, which removes the property listener added above.
		ToolItemEventHandler handler = new ToolItemEventHandler(action, detailsAction, item, parent, listener);
		item.addListener(SWT.Selection, handler);
		item.addListener(SWT.Dispose, handler);
	}

	@Nullable
	public static UiAction getAction(@NotNull MenuItem menuItem) {
		if (menuItem == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		// Returns what newMenuItem stored under "ACTION", passed through
		// ClassUtils.castIfInstance; the result may be null.
		return ClassUtils.castIfInstance(menuItem.getData("ACTION"), UiAction.class);
	}
	
	@NotNull
	private static MenuItem newMenuItem(@NotNull UiAction action, Menu parent, int index) {
		if (action == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		MenuItem menuItem;
		if (!action.isSelectable()) {
			menuItem = new MenuItem(parent, SWT.PUSH, index);
		} else if (action.isRadioStyle()) {
			menuItem = new MenuItem(parent, SWT.RADIO, index);
			menuItem.setSelection(action.isSelected());
		} else {
			menuItem = new MenuItem(parent, SWT.CHECK, index);
			menuItem.setSelection(action.isSelected());
		}
		// Stored so that getAction can map the widget back to its action.
		menuItem.setData("ACTION", action);
		MenuItem result = menuItem;
		if (result == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
		return result;
	}
	
	private static void setToolItemText(UiAction action, ToolItem item, @Nullable Image image) {
		String text = action.getIconText();
		if (text == null) {
			// Tool items shown with text need icon text; a missing one is reported with the
			// action's id, name and description.
			throw new RegistrationException("Action " + action.getActionId() + "/" + action.getName() + "/" + Debug.describe(action) + " without icon text");
		}
		// Outside macOS, text beside an image is padded with spaces, alternately after and before,
		// and measured again after each space until its width reaches a minimum taken from the
		// image bounds plus the text height. For example, with a minimum of 31 pixels and text
		// measuring 14, spaces are added until it measures at least 31. The GC is only for
		// measuring and is disposed afterwards.
		if (image != null && !Platform2.isMac()) {
			int iconWidth = image.getBounds().height;
			GC gc = new GC(item.getParent().getShell());
			boolean appendNext = true;
			var size = gc.stringExtent(text);
			// pad alternately on both sides until the text is wide enough
			while (size.x < iconWidth + size.y) {
				if (appendNext) {
					text += " ";
				} else {
					text = " " + text;
				}
				size = gc.stringExtent(text);
				appendNext = !appendNext;
			}
			gc.dispose();
		}
		item.setText(text);
	}
}
