/*
 * Keeps an SWT MenuItem in step with a UiAction. bind registers a listener whose constructor
 * copies the current enabled, selection, text, key stroke and image state, and propertyChanged
 * later re-applies single properties by name. The listener removes itself the first time it is
 * notified after the item is disposed. Text and accelerator are rebuilt together, because the key
 * stroke text is part of the menu label.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

/** Binds a menu item to an action: the menu item view updates whenever the action model changes. */
final class MenuItemActionBinding implements PropertyListener {
    public static void bind(@NotNull MenuItem item, @NotNull UiAction action, boolean withImage) {
        action.addPropertyListener(new MenuItemActionBinding(item, action, withImage));
    }

    private static final Logger2 LOG = LoggerFactory.getLogger("q.actions");

    private final MenuItem menuItem;
    private final UiAction action;
    private final boolean withImage;

    private MenuItemActionBinding(@NotNull MenuItem menuItem, @NotNull UiAction action, boolean withImage) {
        this.menuItem = menuItem;
        this.action = action;
        this.withImage = withImage;

        menuItem.setEnabled(action.isEnabled());
        // Selection is applied only to selectable actions, and Selectable may not change
        // afterwards, as propertyChanged enforces.
        if (action.isSelectable()) {
            menuItem.setSelection(action.isSelected());
        }

        String name = action.getName();
        String tooltip = action.getToolTip();

        // updateKeystroke also runs updateText, so the name is set here as well.
        updateKeystroke();
        updateImage();

        // Naming rules are logged only when the debug menu is off: name and tooltip must differ,
        // and a non-empty tooltip must end with a period.
        if (!Debug.isDebugMenuEnabled()) {
            if (Objects.equals(name, tooltip)) {
                LOG.error("action '" + Debug.describe(action) + "': same name and tooltip ('" + name + "')");
            } else if (tooltip != "" && tooltip != null && !tooltip.endsWith(".")) {
                LOG.error("tooltip for '" + Debug.describe(action) + "' ('" + name + "') does not end with period");
            }
        }
    }

    @Override
    public void propertyChanged(@NotNull String property) {
        // Checked first, because SWT widgets throw once disposed, and removing the listener stops
        // the action from holding on to the dead item.
        if (menuItem.isDisposed()) {
            //the menu item is gone, so stop listening
            action.removePropertyListener(this);
            return;
        }
        if (property.equals("Keystroke")) {
            updateKeystroke();
        } else if (property.equals("Enabled")) {
            menuItem.setEnabled(action.isEnabled());
        } else if (property.equals("Name")) {
            updateText();
        } else if (property.equals("icon")) {
            updateImage();
        } else if (property.equals("Selected")) {
            boolean selected = action.isSelected();
            menuItem.setSelection(selected);
        } else if (property.equals("Selectable")) {
            throw new RegistrationException("The Selectable option must not be switched after having created components from the action!");
        }
    }

    private void updateImage() {
        if (!withImage) {
            return;
        }

        menuItem.setImage(action.getIcon());
    }

    private void updateKeystroke() {
        int accelerator = updateText();
        AcceleratorHandler.bindAccelerator(menuItem, accelerator);
    }

    //Updates the text and returns the accelerator, or 0 if there is none.
    private int updateText() {
        Accelerator keyStroke = action.getKeystroke();
        // Key code and modifiers are combined into one int; 0 means no key stroke, and in that
        // case the description text is left empty.
        int accelerator = (keyStroke != null) ? (keyStroke.getKeyCode() | keyStroke.getModifiers()) : 0;

        try {
            MnemonicText mt = new MnemonicText();
            // The current label is parsed first so that the new display string is built from it;
            // the name and the key stroke text then replace its parts.
            mt.parse(menuItem.getText());

            mt.setText(TextUtils.nullToEmpty(action.getName()));
            mt.setDescription((accelerator != 0) ? keyStroke.getText() : "");
            menuItem.setText(mt.toDisplayString());

            return accelerator;
        } catch (RegistrationException ex) {
            // The key stroke is added to the message to show which accelerator failed.
            throw new RegistrationException(String.valueOf(keyStroke), ex);
        }
    }
}
