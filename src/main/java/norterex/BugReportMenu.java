/*
 * Answers the clickable links in the bug dialog text. The key "email" means the email client; any
 * other key means the report's bug file. lookup gives the hover text, openLink handles the click,
 * and register builds the context menu. All three make the same choice: reveal in the file manager
 * when the revealer supports it, otherwise copy the path.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class BugReportMenu implements ActionRegistry {

    final BugReport report;
    final OpenEmailClientAction dialog;
    final FileRevealer revealer;
    final Display display;

    BugReportMenu(BugReport report, OpenEmailClientAction dialog, FileRevealer revealer, Display display) {
        this.report = report;
        this.dialog = dialog;
        this.revealer = revealer;
        this.display = display;
    }

    @Override
    public void openLink(@NotNull String key) {
        if (key.equals("email")) {
            dialog.performWithoutWidget();
        }
        else {
            if (revealer.isSupported()) {
                revealer.reveal(report.bugFile);
            }
            else {
                // Without a supported file manager, the absolute path goes to the clipboard so the
                // user can still find the file.
                DpiUtil.copyToClipboard(report.bugFile.getAbsolutePath(), display);
            }
        }
    }

    @Override
    public String lookup(@NotNull String key) {
        if ("email".equals(key)) {
            return "Open email client.";
        }
        if (revealer.isSupported()) {
            return "Reveal bug-file in " + revealer.getFileManagerName() + ".";
        }
        return "Copy file path.";
    }

    @Override
    public void register(@NotNull String key, @NotNull MenuBuilder builder, @NotNull Control control) {
        if ("email".equals(key)) {
            builder.add(dialog);
            // Copying the address is a secondary item next to opening the email client.
            builder.addNonDefault(new CopyEmailAction(this, "Copy Email Address", control));
        }
        else {
            CopyPathAction action = new CopyPathAction(this, "Copy File Path", control);
            if (revealer.isSupported()) {
                builder.add(new RevealFileAction(this, "Reveal in " + revealer.getFileManagerName()));
                builder.addNonDefault(action);
            }
            else {
                builder.add(action);
            }
        }
    }
}
