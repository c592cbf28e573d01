/*
 * Builds a settings control inside a parent composite, given a MnemonicAssigner.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface ControlFactory {

  @NotNull
  Control createControl(MnemonicAssigner assign, @NotNull Composite parent);
}
