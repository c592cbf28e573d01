/*
 * Only resets the panel status, and LicenseTask.run skips even that while a license is required.
 */
package norterex;

class LicenseStateTask extends LicenseTask {
    final LicenseFileChecker checker;

    LicenseStateTask(final LicenseFileChecker checker0) {
        super(checker0.panel);
        this.checker = checker0;
    }

    @Override
    protected void execute() {
        this.checker.panel.showStatus(true, "");
    }
}
