/*
 * Warns that the license file is invalid, using the title and owner of the checker's panel, then
 * resets the panel status; LicenseTask.run skips all of it while the panel reports that a license
 * is required.
 */
package norterex;

class ActivateLicenseTask extends LicenseTask {
    final LicenseFileChecker checker;

    ActivateLicenseTask(final LicenseFileChecker checker0) {
        super(checker0.panel);
        this.checker = checker0;
    }

    @Override
    protected void execute() {
        final BaseDialog dialog;
        dialog = MessageDialog.showWarning(this.checker.panel.getTitle(),
                LicenseFields.getInvalidFileMessage(), LicenseFields.getInvalidFileError(),
                false, this.checker.panel.owner);
        dialog.show(OptionHandler.DUMMY);
        this.checker.panel.showStatus(true, "");
    }
}
