/*
 * Base class of UI actions. It holds the displayed properties (id, name, icon text, tooltip, icon,
 * keystroke) and the selectable, radio, selected and enabled flags. When one changes, it tells the
 * registered property listeners by name, so bound widgets can follow. Setters run on the SWT
 * thread and fire only on a real change. A widget's selection listener calls activate, which goes
 * through doPerform: it skips disabled actions, toggles selection, logs at the global severity and
 * calls executeAction, with the triggering widget available from getCurrentWidget.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UiAction {
	/**
	 * Shared by all actions: the level at which each performed action is logged, DEBUG by default.
	 */
	private static Severity globalState = Severity.DEBUG;
	
	public static Severity getGlobalState() {
		return globalState;
	}
	
	public static void setGlobalState(Severity state) {
		UiAction.globalState = state;
	}
	/**
	 * Returns the weight of the action, zero for a null action.
	 */
	public static int countOf(@Nullable UiAction action) {
		if (action == null) {
			return 0;
		}
		return action.getWeight();
	}

	/**
	 * Does the actual work.
	 */
	protected abstract void executeAction();
	
	private final List propertyListeners = new ArrayList(2);
	private ActionId actionId;
	private String name;
	private String iconText;
	private String toolTip;
	private Image icon;
	private Accelerator keystroke;
	private boolean selectable;
	private boolean selected;
	private boolean radioStyle;
	private boolean enabled = true;
	/**
	 * The user-controlled half of the enabled state; refreshEnabled combines it with canEnable
	 * into enabled.
	 */
	private boolean enabledByUser = true;
	@Nullable private Widget currentWidget;
	
	protected UiAction() {
	}
	
	protected UiAction(String name) {
		setName(name);
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	protected boolean allowsToggle() {
		return true;
	}
	
	public final Accelerator getKeystroke() {
		return keystroke;
	}
	
	public void setKeystroke(@Nullable Accelerator keystroke) {
		UiThread.checkSwtThread();
		if (Objects.equals(keystroke, this.keystroke)) {
			return;
		}
		this.keystroke = keystroke;
		notifyPropertyChanged("Keystroke");
	}
	
	public final boolean isSelectable() {
		return selectable;
	}
	
	public final void setSelectable(boolean selectable) {
		UiThread.checkSwtThread();
		if (selectable == this.selectable) {
			return;
		}
		this.selectable = selectable;
		notifyPropertyChanged("Selectable");
	}
	
	public final boolean isRadioStyle() {
		return radioStyle;
	}
	
	public final void setRadioStyle(boolean value) {
		UiThread.checkSwtThread();
		if (value == radioStyle) {
			return;
		}
		radioStyle = value;
		notifyPropertyChanged("RadioStyle");
	}
	
	public final boolean isSelected() {
		// Selection may only be read or changed on a selectable action, as asserted here and in
		// setSelected.
		Assertions.check(selectable, "must be selectable");
		return selected;
	}
	
	public final void setSelected(boolean selected) {
		UiThread.checkSwtThread();
		Assertions.check(selectable, "must be selectable");
		if (this.selected == selected) {
			return;
		}
		this.selected = selected;
		notifyPropertyChanged("Selected");
	}
	
	@Nullable public final Image getIcon() {
		return icon;
	}
	
	public void setIcon(@Nullable Image icon) {
		UiThread.checkSwtThread();
		// Images are compared by identity, so a different Image object fires icon even if it looks
		// the same.
		if (this.icon == icon) {
			return;
		}
		this.icon = icon;
		notifyPropertyChanged("icon");
	}

	@Nullable final Image getDisabledIcon() {
		// A separate disabled image, taken from the event queue, is supplied only on Windows;
		// elsewhere, and when there is no icon, the result is null.
		return icon != null && Platform2.isWindows() ? UiThread.getEventQueue().getDisabledImage(icon) : null;
	}
	
	public final String getName() {
		return name;
	}
	
	public void setName(@Nullable String name) {
		UiThread.checkSwtThread();
		if (Objects.equals(this.name, name)) {
			return;
		}
		this.name = name;
		notifyPropertyChanged("Name");
	}
	
	public final String getToolTip() {
		return toolTip;
	}
	
	public void setToolTip(@Nullable String toolTip) {
		UiThread.checkSwtThread();
		if (Objects.equals(this.toolTip, toolTip)) {
			return;
		}
		this.toolTip = toolTip;
		notifyPropertyChanged("ToolTip");
	}
	
	@Nullable public String getFullToolTip() {
		String tip = toolTip;
		// The keystroke text follows three spaces, and only when a tooltip exists. Tooltip "Save"
		// with keystroke text "K" gives "Save   K", while a keystroke without a tooltip still
		// gives null.
		if (tip != null && keystroke != null) {
			tip += "   " + keystroke.getText();
		}
		return tip;
	}
	
	public String getIconText() {
		return iconText;
	}
	
	public void setIconText(@Nullable String iconText) {
		UiThread.checkSwtThread();
		if (Objects.equals(this.iconText, iconText)) {
			return;
		}
		this.iconText = iconText;
		notifyPropertyChanged("IconText");
	}
	
	public final ActionId getActionId() {
		return actionId;
	}
	
	public void setActionId(ActionId id) {
		UiThread.checkSwtThread();
		if (Objects.equals(actionId, id)) {
			return;
		}
		actionId = id;
		notifyPropertyChanged("ID");
	}
	
	public boolean isVisible() {
		return true;
	}
	
	public final void setEnabledByUser(boolean value) {
		if (enabledByUser == value) {
			return;
		}
		enabledByUser = value;
		refreshEnabled();
	}
	
	protected boolean canEnable() {
		return true;
	}
	
	public void refreshEnabled() {
		UiThread.checkSwtThread();
		// For example, a ContextAction whose context no longer applies gets false from canEnable,
		// so enabled turns false even when the user allowed it. Enabled fires and onStateChanged
		// runs only on an actual change.
		boolean value = enabledByUser && canEnable();
		if (enabled == value) {
			return;
		}
		enabled = value;
		notifyPropertyChanged("Enabled");
		onStateChanged();
	}
	
	public final void refreshOnUiThread() {
		UiThread.asyncExec(() -> refreshEnabled() );
	}
	
	public final Listener createListener() {
		return event -> {
			if (event.type == SWT.Selection) {
				activate(event.widget);
			}
		};
	}
	
	public final void performWithoutWidget() {
		// Runs the same checks and toggling as a widget click, with getCurrentWidget returning
		// null during execution.
		doPerform((Widget) null);
	}
	
	public final void activate(Widget widget) {
		doPerform(widget);
	}
	
	protected void onStateChanged() {
	}
	
	public void addPropertyListener(@NotNull PropertyListener listener) {
		if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		Assertions.check(!propertyListeners.contains(listener));
		propertyListeners.add(listener);
	}
	
	public void removePropertyListener(@NotNull PropertyListener listener) {
		if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		Assertions.check(propertyListeners.contains(listener));
		propertyListeners.remove(listener);
	}
	
	@Nullable protected final Widget getCurrentWidget() {
		return currentWidget;
	}
	
	@Nullable
	public MenuFiller getDetails() {
		return null;
	}

	protected final void fireSelected() {
		notifyPropertyChanged("Selected");
	}
	
	public int getWeight() {
		return 0;
	}
	
	private void doPerform(@Nullable Widget widget) {
		UiThread.checkSwtThread();
		if (!enabled) {
			return;
		}
		// Clicking a radio action that is already selected does nothing, not even a log entry.
		if (selectable && radioStyle && selected) {
			return;
		}
		// When allowsToggle returns false, selection is left as is. A radio action that gets here
		// is unselected, so it ends up selected; a check action flips.
		if (selectable && allowsToggle()) {
			if (radioStyle) {
				setSelected(false);
				setSelected(true);
			} else {
				setSelected(!isSelected());
			}
		}
		globalState.logTo(LoggerFactory.getLogger("q.action"), describeAction(widget));
		currentWidget = widget;
		try {
			executeAction();
		} finally {
			currentWidget = null;
		}
	}

	private void notifyPropertyChanged(@NotNull String name) {
		if (name == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		// Notifies a snapshot, so listeners may remove themselves, as ButtonBinding does for
		// disposed buttons. An exception from one listener goes to Assertions.exception, and the
		// rest are still called.
		for (var listener : (PropertyListener[]) propertyListeners.toArray(new PropertyListener[propertyListeners.size()])) {
			try {
				listener.propertyChanged(name);
			} catch (Exception e) {
				Assertions.exception(e);
			}
		}
	}
	
	private String describeAction(@Nullable Widget widget) {
		// With the debug menu on, actionId "save" and name "Save" give "Performing 'save, Save'";
		// with it off, the class name and " - " come first. When there is no id, name or tooltip,
		// the icon text is used, or '@' plus the class name.
		StringBuilder b = new StringBuilder(); 
		if (!Debug.isDebugMenuEnabled()) {
			b.append(getClass().getName());
			b.append(" - ");
		}
		if (actionId != null) {
			b.append(actionId);
		}
		if (name != null) {
			appendSeparator(b); b.append(name);
		}
		if (toolTip != null) {
			appendSeparator(b); b.append(toolTip);
		}
		if (name == null && toolTip == null && actionId == null) {
			if (iconText != null) {
				b.append(iconText);
			} else {
				b.append('@');
				b.append(getClass().getName());
			}
		}
		b.insert(0, "Performing '");
		b.append("'");
		if (widget != null) {
			if (widget instanceof MenuItem) {
				MenuItem menuItem = (MenuItem) widget;
				b.append(" menu item");
				appendMenuPath(menuItem, b.length(), b);
			} else if (widget instanceof Button) {
				b.append(" button");
			}
			// MenuItem is not a Control, so window and owner details are added only for buttons
			// and other controls.
			if (widget instanceof Control) {
				Shell shell = ((Control) widget).getShell();
				if (shell != null) {
					b.append(" in window ");
					b.append(Debug.describe(shell));
					Composite owner = shell.getParent();
					while (owner != null) {
						b.append(" owner "); b.append(Debug.describe(owner));
						owner = owner.getParent();
					}
				}
			}
		}
		return b.toString();
	}
	
	/**
	 * Inserts the chain of parent item texts at a fixed index, outermost first, then appends where
	 * the top menu lives. For example, an item in submenu Sub of Edit in a menu bar gives "menu
	 * item in Edit|Sub from menu in window W". Each recursion inserts its parent's text before
	 * what is already there, with '|' between them, and the first call inserts " in " last.
	 */
	private void appendMenuPath(MenuItem menuItem, int index, StringBuilder b) {
		Menu menu = menuItem.getParent();
		if ((menu.getStyle() & SWT.BAR) != 0) {
			b.append(" from menu in window ");
			b.append(Debug.describe(menu.getShell()));
		} else {
			MenuItem parentItem = menu.getParentItem();
			if (parentItem != null) {
				boolean first = index == b.length();
				if (!first) {
					b.insert(index, '|');
				}
				b.insert(index, parentItem.getText());
				appendMenuPath(parentItem, index, b);
				if (first) {
					b.insert(index, " in ");
				}
			} else {
				// A menu that is neither a bar nor attached to a parent item is a popup: with a
				// Decorations parent it counts as a context menu, otherwise as the application
				// menu.
				Decorations decorations = menu.getParent();
				if (decorations !=  null) {
					b.append(" from context menu in window ");
					b.append(Debug.describe(decorations.getShell()));
				} else {
					b.append(" from application menu");
				}
			}
		}
	}
	
	private void appendSeparator(StringBuilder b) {
		if (b.length() > 0) {
			b.append(", ");
		}
	}
}
