/*
 * Concrete report behind EmailBugReportDialog. It reads the email and comment from the dialog's
 * fields and switches those fields on or off. It adds the error file to the upload as the zip
 * entry bug.txt. After a successful send it closes the dialog when the confirm panel is enabled,
 * and otherwise reopens the dialog's shell.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * Bug report backed by EmailBugReportDialog's fields, attaching one error file as bug.txt.
 */
class EmailBugReport extends BugReport {
    final File attachment;

    final EmailBugReportDialog dialog;

    EmailBugReport(EmailBugReportDialog dialog, String title, String buttonLabel, String issueType, File logFile, String supportEmail, String version, int build, String url, File emailFile, Disposable executor, TaskContext jobRunner, DialogParent dialogParent, File attachment) {
        // Arguments go on in BugReport's order, so supportEmail becomes BugReport.title and
        // logFile becomes bugFile.
        super(title, buttonLabel, issueType, logFile, supportEmail, version, build, url, emailFile, executor, jobRunner, dialogParent);
        this.dialog = dialog;
        this.attachment = attachment;
    }

    @Override
    protected @Nullable String getEmail() {
        return dialog.emailField.getTextOrNull();
    }

    @Override
    protected @Nullable String getComment() {
        return dialog.commentField.getTextOrNull();
    }

    @Override
    protected void setControlsEnabled(boolean enabled) {
        dialog.commentField.setEnabled(enabled);
        dialog.emailField.setEnabled(enabled);
    }

    @Override
    protected void writeAttachments(ZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry("bug.txt"));
        try (InputStream in = new FileInputStream(attachment)) {
            // The whole file is copied into the open entry; a missing file throws, and sendReport
            // reports that as a failure.
            FileUtils2.copyStream(in, out);
        }
        out.closeEntry();
    }

    @Override
    protected void onSent() {
        if (dialog.confirmPanel.isEnabled()) {
            dialog.close(2);
        }
        else {
            dialog.openShell();
        }
    }

}
