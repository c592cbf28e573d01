/*
 * Fills the open-email-client action from the report: the recipient is report.title, the
 * attachment is the bug file, and the subject reads like "Bug report for <secondary path>
 * <version>".
 */
package norterex;

import java.io.File;

class ReportDialogTexts extends OpenEmailClientAction {
    final BugReport report;

    ReportDialogTexts(BugReport report, TaskContext jobRunner, DialogParent dialogParent) {
        super(jobRunner, dialogParent);
        this.report = report;
    }

    @Override
    protected String getAddress() {
        return report.title;
    }

    @Override
    protected String getSubject() {
        return report.reportName + " for " + AppLocations.getSecondaryPath() + " " + report.version;
    }

    @Override
    protected File getAttachment() {
        return report.bugFile;
    }
}
