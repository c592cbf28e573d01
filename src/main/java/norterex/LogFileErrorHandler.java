/*
 * File revealer for the bug report menu; when a reveal fails, it only logs the error to the bug
 * dialog logger.
 */
package norterex;

import java.io.File;
import java.io.IOException;

class LogFileErrorHandler extends FileRevealer {

    final BugReport report;

    LogFileErrorHandler(BugReport report, TaskContext jobRunner) {
        super(jobRunner);
        this.report = report;
    }

    @Override
    protected void onRevealFailed(IOException e, File file) {
        BugReport.log.error(e);
    }
}
