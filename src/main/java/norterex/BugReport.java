/*
 * Holds the shared state and logic for sending a bug report as an HTTP POST. Subclasses supply the
 * email, the comment, the attachments and the enabling of their fields. SendReportAction, built in
 * the constructor, reads those values, calls finishSend(false), runs sendReport on jobRunner, then
 * calls onSent or shows an error on the UI side, and ends with finishSend(true). The typed address
 * persists in emailFile between runs.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BugReport {

    static final Logger2 log = LoggerFactory.getLogger("q.bugDialog");

    final String dialogTitle;
    final String reportName;
    final File bugFile;
    /**
     * Used as the recipient by ReportDialogTexts and copied by CopyEmailAction;
     * EmailBugReportDialog passes its support address here.
     */
    final String title;
    final String version;
    private final int build;
    final String url;
    private final File emailFile;

    /**
     * Guard handed to UiThread.asyncExecUnless for the callbacks posted back from a background
     * send; EmailBugReportDialog passes itself.
     */
    final Disposable uiExecutor;
    final DialogParent dialogParent;
    final TaskContext jobRunner;

    private final UiAction sendAction;
    private boolean emailEnabled;

    static boolean isValidEmail(String val) {
        int pos = val.indexOf(' ');
        if (pos >= 0) return false;

        pos = val.indexOf('@');
        if (pos < 1) return false;
        if (pos >= val.length()-2) return false;

        int posDot = val.indexOf('.', pos);
        if (posDot < 1) return false;
        if (posDot >= val.length()-2) return false;

        return val.lastIndexOf('@') == pos;
    }

    @Nullable
    public String loadEmail() {
        // If emailFile is missing or unreadable, this falls back to
        // AppLocations.getOptionalValue() instead of failing.
        try {
            return FileUtils2.readString(new FileInputStream(emailFile));
        }
        catch (IOException e) {
            return AppLocations.getOptionalValue();
        }
    }

    public void saveEmail(String email) {
        // Write errors are swallowed, so the only cost of a lost address is that the user must
        // type it again.
        try {
            FileUtils2.writeString(emailFile, email);
        } catch (IOException ignored) {
        }
    }

    protected BugReport(@NotNull String dialogTitle, @NotNull String sendButtonLabel, @NotNull String reportName, @NotNull File bugFile, @NotNull String title, @NotNull String version, int build, @NotNull String url, @NotNull File emailFile, @NotNull Disposable uiExecutor, @NotNull TaskContext jobRunner, @NotNull DialogParent dialogParent) {
        this.dialogTitle = dialogTitle;
        this.reportName = reportName;
        this.bugFile = bugFile;
        this.title = title;
        this.version = version;
        this.build = build;
        this.url = url;
        this.emailFile = emailFile;
        this.uiExecutor = uiExecutor;
        this.dialogParent = dialogParent;
        this.jobRunner = jobRunner;

        this.sendAction = new SendReportAction(this, sendButtonLabel);
        emailEnabled = true;
    }

    public ActionRegistry createContextMenu(Display display) {
        FileRevealer revealer = new LogFileErrorHandler(this, jobRunner);
        OpenEmailClientAction dialog = new ReportDialogTexts(this, jobRunner, dialogParent);
        dialog.setName("Open Email-Client");
        return new BugReportMenu(this, dialog, revealer, display);
    }

    // Button:

    public UiAction getSendAction() {
        return sendAction;
    }

    public void resetSendAction() {
        // Re-evaluates canEnable against the current email field; call this after putting a saved
        // address into the field.
        sendAction.refreshEnabled();
    }

    public void setEmailEnabled(boolean enabled) {
        this.emailEnabled = enabled;
        sendAction.setEnabledByUser(enabled);
    }

    protected abstract @Nullable String getEmail();
    protected abstract @Nullable String getComment();

    protected abstract void setControlsEnabled(boolean enabled);

    protected abstract void writeAttachments(ZipOutputStream out) throws IOException;

    /**
     * @return null on success
     */
    @Nullable
    final String sendReport(@Nullable String email, @Nullable String comment) {
        try {
            URL url = new URL(this.url);

            List<Proxy> proxies = new ArrayList<Proxy>();
            try {
                proxies.addAll(ProxySelector.getDefault().select(url.toURI()));
            } catch (URISyntaxException e) {
                log.error(e.getMessage(), e);
            }

            HttpURLConnection con = null;
            // Each proxy from the default selector is tried, and a later successful open replaces
            // an earlier one. If none opens, a plain connection is used.
            for (Proxy proxy : proxies) {
                try {
                    con = (HttpURLConnection) url.openConnection(proxy);
                } catch (IOException ignored) {
                    log.warn(ignored.getMessage());
                }
            }
            if (con == null) {
                con = (HttpURLConnection) url.openConnection();
            }

            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.connect();

            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(con.getOutputStream(), 32*1024))) {
                out.putNextEntry(new ZipEntry("header.txt"));

                PrintWriter header = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                header.println("build=" + build);
                header.println("version=" + version);
                header.println("run=" + BugReporter.getSessionId());
                header.println("email=" + TextUtils.nullToEmpty(email));
                if (comment != null) {
                    header.println("COMMENT");
                    header.println(comment);
                }
                // Flushed but not closed, because closing the writer would close the zip stream
                // before writeAttachments runs.
                header.flush();

                out.closeEntry();

                writeAttachments(out);
            }

            // fetch the response; an error status ends in an exception
            con.getInputStream().read();

            return null;
        }
        catch (Throwable e) {
            log.error(e.getMessage(), e);
            return TextUtils.nullToEmpty(e.getLocalizedMessage());
        }
    }

    protected abstract void onSent();

    final void finishSend(boolean controlsEnabled) {
        // The button comes back only if setEmailEnabled has not switched it off, even when the
        // fields are re-enabled.
        boolean sendEnabled = emailEnabled && controlsEnabled;
        sendAction.setEnabledByUser(sendEnabled);
        setControlsEnabled(controlsEnabled);
    }

}
