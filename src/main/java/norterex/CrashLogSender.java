/*
 * Connects the BugReport sending logic to a BugReportDialog. It reads the email and comment from
 * the dialog's fields, switches those fields on and off, and closes the dialog with value 2 after
 * sending. For the attachment, it copies the crash zip archive entry by entry into the outgoing
 * zip stream, leaving out header.txt.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.Nullable;

class CrashLogSender extends BugReport {
    final BugReportDialog dialog;
    final File zipFile;

    CrashLogSender(BugReportDialog bugReportDialog, String dialogTitle, String title, String subject, File result, String supportEmail, String osName, int osBuild, String osVersion, File logSenderState, Disposable disposable, TaskContext taskContext, DialogParent parentWindow, File zipFile) {
        super(dialogTitle, title, subject, result, supportEmail, osName, osBuild, osVersion, logSenderState, disposable, taskContext, parentWindow);
        this.dialog = bugReportDialog;
        this.zipFile = zipFile;
    }

    @Override
    @Nullable
    protected String getEmail() {
        // Reads the dialog field directly, so it only works after the dialog's createContent has
        // built the fields.
        return this.dialog.emailField.getTextOrNull();
    }

    @Override
    @Nullable
    protected String getComment() {
        return this.dialog.commentField.getTextOrNull();
    }

    @Override
    protected void writeAttachments(ZipOutputStream output) throws IOException {
        ZipFile zipFile = new ZipFile(this.zipFile);
        Throwable primaryError = null;

        try {
            // Sorting by entry name makes the order of entries in the attachment independent of
            // their order in the source archive.
            List entries = Collections.list(zipFile.entries());
            entries.sort((Comparator<ZipEntry>) (e1, e2)-> {
                return Comparisons.compareNullable(e1.getName(), e2.getName());
            });

            try {
                for (ZipEntry zipEntry : (List<ZipEntry>) entries) {
                    // copy every entry except the original header
                    if (!zipEntry.getName().equals("header.txt")) {
                        // A fresh ZipEntry carries only the name, so the source entry's time and
                        // other metadata are not copied.
                        output.putNextEntry(new ZipEntry(zipEntry.getName()));
                        FileUtils2.copyStream(zipFile.getInputStream(zipEntry), output);
                        output.closeEntry();
                    }
                }

            } finally {
                // The output stream is closed here even when a copy fails, so the caller cannot
                // write further entries after this method.
                output.close();
            }
        } catch (Throwable e) {
            primaryError = e;
            throw e;
        } finally {
            // Closes the source archive the way try-with-resources would. A failure while closing
            // after an earlier error is attached to that error as suppressed; otherwise the close
            // failure propagates.
            if (zipFile != null) {
                if (primaryError != null) {
                    try {
                        zipFile.close();
                    } catch (Throwable closeError) {
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    zipFile.close();
                }
            }

        }

    }

    @Override
    protected void setControlsEnabled(boolean enable) {
        this.dialog.commentField.setEnabled(enable);
        this.dialog.emailField.setEnabled(enable);
    }

    @Override
    protected void onSent() {
        this.dialog.close(2);
    }
}
