package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Allows wrapping the container and the control of a field.
 */
public interface ControlDecorator {
  /**
   * Returns the composite to use in place of comp, which may be comp itself.
   */
  @NotNull
  Composite wrapContainer(@NotNull Composite comp);

  /**
   * Returns the control to lay out in place of control.
   */
  @NotNull Control wrapControl(@NotNull Control control);
}
