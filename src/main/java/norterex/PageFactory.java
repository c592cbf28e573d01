/*
 * Page builder: TreeWizardPage calls createControl, then setup before assigning mnemonics, then
 * getTitle.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public interface PageFactory {

    @NotNull Control createControl(@NotNull Composite parent);

    void setup(@NotNull MnemonicAssigner assigner);

    String getTitle();
}
