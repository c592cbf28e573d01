/*
 * Handles the choice made in the license details dialog: a confirmation applies the task's bytes
 * as a non-trial license, and the panel status is reset afterwards while the panel still accepts
 * updates.
 */
package norterex;

class LicenseOptionHandler extends ConfirmOrDeclineAction {
    final LicenseDialogTask task;

    LicenseOptionHandler(final LicenseDialogTask task0) {
        this.task = task0;
    }

    @Override
    protected void onConfirmed() {
        this.task.panel.applyLicense(this.task.bytes, false);
    }

    @Override
    public void handleOption(final int option) {
        super.handleOption(option);
        // Checked after super.handleOption, because confirming can apply the license and change
        // whether the panel still accepts updates.
        if (this.task.panel.isLicenseRequired()) {
            return;
        }
        this.task.panel.showStatus(true, "");
    }

}
