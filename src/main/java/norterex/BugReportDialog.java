/*
 * Builds a crash-report dialog that shows the problem title and detail lines, asks for a comment
 * and an email address, and sends the crash log archive through a CrashLogSender. The constructor
 * only stores the texts and creates the sender. The input fields exist only after createContent
 * runs, and the sender reads them back through the package-visible commentField and emailField. In
 * the frequent-problem mode, every edit of either field re-checks whether sending is allowed,
 * using isValidEmail and the comment length.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

public final class BugReportDialog extends FormDialog {
    /**
     * Created in the constructor with this dialog as both its owner and its disposable. It
     * supplies the send action, loads the remembered email and builds the context menu for the
     * crash-log links.
     */
    private final BugReport logSender;
    private final String problemDescription;
    private final List detailLines;
    private final boolean frequentProblem;
    private final String supportEmail;
    /**
     * Null until createContent runs, so anything that reads the comment or email through the
     * sender must wait until the content is built.
     */
    TextAreaField commentField;
    TextEntryField emailField;

    public BugReportDialog(@NotNull String dialogTitle, @NotNull String title, @NotNull List detailLines, boolean frequentProblem, @NotNull File result, @NotNull String supportEmail, @NotNull String osName, int osBuild, @NotNull String osVersion, @NotNull TaskContext taskContext, @NotNull DialogParent parentWindow) {
        super(2160, parentWindow);
        this.problemDescription = title;
        this.detailLines = detailLines;
        this.frequentProblem = frequentProblem;
        this.supportEmail = supportEmail;
        // The remembered email is kept in bugreport-email.txt next to the crash result file. If
        // result has no parent directory, java.io.File treats the child name alone as the path.
        File logSenderState = new File(result.getParent(), "bugreport-email.txt");
        setTitle(dialogTitle);
        // The same result file is passed twice: once as the report file and once as the zip
        // archive whose entries CrashLogSender copies into the attachment.
        this.logSender = new CrashLogSender(this, this.getTitle(), "Send Logs", "Crash logs", result, supportEmail, osName, osBuild, osVersion, logSenderState, this, taskContext, parentWindow, result);
    }

    // Rough check: no blanks, exactly one '@' and a '.' somewhere after it
    static boolean isValidEmail(String email) {
        if (email.indexOf(32) >= 0) {
            return false;
        }
        else {
            int at = email.indexOf(64);
            // The '@' needs at least one character before it and at least two after it, so "@x.io"
            // and "ab@c" fail here.
            if (at >= 1 && at < email.length() - 2) {
                int dot = email.indexOf(46, at);
                return dot < 1 || dot >= email.length() - 2 ? false : email.lastIndexOf(64) == at;
            }
            else {
                return false;
            }
        }
    }

    @Override
    protected void populate(@NotNull ButtonBar bar) {
        // The send action from the sender is added as the affirmation button and made the default.
        // Cancel uses an OptionAction with value -1.
        Button defaultButton = bar.addButton(this.logSender.getSendAction(), ButtonRole.AFFIRMATION);
        bar.addButton(new OptionAction(this, DialogStrings.getCancel(), -1), ButtonRole.CANCEL);
        this.setDefaultButton(defaultButton);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite shell) {
        Composite panel = WidgetFactory.createOutlinedComposite(shell);
        StringBuilder csb = new StringBuilder();
        String sender;
        // The two modes differ in the comment label, the intro text and whether sending depends on
        // the input: frequent problems ask for reproduction details and require them.
        if (this.frequentProblem) {
            sender = "Details on frequency of the problem (or steps to reproduce)";
            csb.append("If this problem happens more frequently to you (even after restarting your machine), please send us the [file native crash logs] for further analysis.");
        }
        else {
            sender = "Optional comments or steps to reproduce (in case you still recall)";
            csb.append("Please help us to fix this problem by sending the [file native crash logs]. Thanks for your help!");
        }

        // Appended in both modes.
        csb.append("\n\nBy providing a *valid* email address we may contact you, e.g., to provide a workaround.");
        this.commentField = new TextAreaField(sender, true, panel);
        this.emailField = new TextEntryField("Email", false, panel);
        // Pre-fills the email field with the address the sender loaded from its state file.
        this.emailField.setValue(this.logSender.loadEmail());
        this.emailField.finish();
        // Reset before the listeners and the first updateSendEnabled call, so in frequent mode the
        // final enabled state comes from the current field contents.
        this.logSender.resetSendAction();
        if (this.frequentProblem) {
            // sending requires a valid email and a comment, so re-check on every edit
            this.emailField.addListener((e)-> {
                this.updateSendEnabled();
            });
            this.commentField.addListener((EditorListener)(e)-> {
                this.updateSendEnabled();
            });
            this.commentField.finish();
            // Applies the rule once to the pre-filled email and the new comment field, without
            // waiting for the first edit.
            this.updateSendEnabled();
        }

        // Markup text wraps at 400 units scaled by the DPI factor, e.g. 800 at a factor of 2.
        int wrapWidth = 400 * DpiUtil.getDpiFactor(panel);
        // The whole column set is declared before any row is added, and the text rows all use the
        // same placeSpan arguments so that they line up.
        GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
        layout.addColumnScaled();
        layout.addColumnMargin();
        layout.addColumnScaled();
        layout.addColumnPadding();
        layout.addColumnGrow();
        Control label = TextControls.createLabel(this.problemDescription, UiThread.getEventQueue().getSystemFont(), panel);
        layout.placeSpan(label, layout.addRowFixed(), 2, 1, 3);

        // Each detail line gets its own wrapped markup row. Its links are handled by a
        // UrlMenuProvider rather than by the sender's registry.
        for (String line : (List<String>) this.detailLines) {
            layout.addColumnFixed();
            Control control = TextControls.createMarkupControl(line, UiThread.getEventQueue().getSystemFont(), wrapWidth, panel, new UrlMenuProvider());
            layout.placeSpan(control, layout.addRowFixed(), 2, 1, 3);
        }

        // This registry from the sender resolves the [file native crash logs] markup in the intro
        // text and in the closing hint.
        ActionRegistry actionRegistry = this.logSender.createContextMenu(shell.getDisplay());
        layout.addSectionGapRow();
        Control description = TextControls.createMarkupControl(csb.toString(), UiThread.getEventQueue().getSystemFont(), wrapWidth, panel, actionRegistry);
        layout.placeSpan(description, layout.addRowFixed(), 2, 1, 3);
        layout.addColumnFixed();
        layout.placeItem(this.emailField, layout.addRowFixed(), 2);
        layout.addSectionGapRow();
        layout.placeFull(this.commentField.getLabelControl(), layout.addRowFixed(), 2, 1, 3, false, true, false, false);
        layout.addColumnFixed();
        // The comment area is the only row with a scaled height: 100 times the DPI factor.
        layout.placeSpan(this.commentField.getLayoutControl(), layout.addRowScaled(100 * DpiUtil.getDpiFactor(panel)), 2, 1, 3);
        layout.addSectionGapRow();
        // Offers sending the logs by hand, with the support address inserted as [email ...]
        // markup.
        Control sendLogsHint = TextControls.createMarkupControl("Alternatively you may send the [file native crash logs] to [email " + this.supportEmail + "].", UiThread.getEventQueue().getSystemFont(), wrapWidth, panel, actionRegistry);
        layout.placeSpan(sendLogsHint, layout.addRowFixed(), 2, 1, 3);
        Label warning = WidgetFactory.createImageLabel(IconRegistry.getWarningIcon(), panel);
        // Placed after every other row has been added, because its placement reads
        // layout.lastRowIndex().
        layout.placeFull(warning, 0, 0, layout.lastRowIndex(), 1, true, true, false, true);

        return panel;
    }

    /**
     * Recomputes whether sending is enabled.
     */
    private void updateSendEnabled() {
        // Example: a valid address with the comment "abcd" enables sending, while "abc" keeps it
        // disabled. The result goes to the sender's setEmailEnabled.
        this.logSender.setEmailEnabled(isValidEmail(this.emailField.getRequiredText()) && this.commentField.getRequiredText().length() > 3);
    }
}
