package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds actions to key strokes typed in a control, so that a table or canvas performs an action
 * without a menu item carrying its accelerator.
 */
public final class ControlHelper {
  private ControlHelper() {
  }

  /**
   * Performs the action when its own accelerator is typed in the control. The accelerator is read
   * at each key press, so a changed key binding takes effect at once.
   */
  public static void registerAction(@NotNull UiAction action, @NotNull Control control) {
    control.addListener(SWT.KeyDown, event -> perform(action, action.getKeystroke(), control, event));
  }

  /**
   * Performs the action when the given accelerator is typed in the control.
   */
  public static void registerKeyBinding(@NotNull UiAction action, @NotNull Accelerator accelerator, @NotNull Control control) {
    control.addListener(SWT.KeyDown, event -> perform(action, accelerator, control, event));
  }

  /**
   * A key press already consumed by another listener, or one for a disabled action, is left alone;
   * otherwise it is consumed.
   */
  private static void perform(@NotNull UiAction action, @Nullable Accelerator accelerator, @NotNull Control control, @NotNull Event event) {
    if (!event.doit || accelerator == null || !accelerator.matches(event)) {
      return;
    }
    action.refreshEnabled();
    if (action.isEnabled()) {
      event.doit = false;
      action.activate(control);
    }
  }
}
