package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * The button bar of a dialog; the role decides where a button goes and what pressing Enter or
 * Escape triggers.
 */
public interface DialogArea {
    /**
     * Adds a button that runs the action, and returns it.
     */
    @NotNull
    Button addButton(@NotNull UiAction action, @NotNull ButtonRole role);
}
