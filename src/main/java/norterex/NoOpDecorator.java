/*
 * Decorator that returns the given container and control unchanged. LabelledDecorator.DEFAULT is
 * an instance.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class NoOpDecorator implements ControlDecorator {
  @Override
  @NotNull
  public Composite wrapContainer(@NotNull Composite comp) {
    return comp;
  }

  @Override
  @NotNull
  public Control wrapControl(@NotNull Control control) {
    return control;
  }
}
