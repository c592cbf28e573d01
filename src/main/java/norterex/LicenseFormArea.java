/*
 * Dialog that shows a license's details, built by the panel's licenseSettings for the task's
 * license.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class LicenseFormArea extends ConfirmDialog {
    final LicenseDialogTask task;

    LicenseFormArea(final LicenseDialogTask task0, final int mode, final DialogParent owner) {
        super(mode, owner);
        this.task = task0;
    }

    @Override
    protected
    @NotNull
    Control createContent(@NotNull final Composite parent) {
        // Null parent throws IllegalArgumentException before any panel is built.
        if (parent == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        final Composite composite;
        composite = this.task.panel.licenseSettings.createInfoPanel(this.task.license)
                .createPanel(null, parent);
        return composite;
    }

}
