/*
 * Internal-error dialog that lets the user upload a bug report or email it instead. The
 * constructor builds an EmailBugReport, with this dialog as its UI guard. createContent creates
 * the comment and email fields the report reads, prefills the email from the saved file and lays
 * out the page. populate puts the report's send action on the button bar. Links in the texts go
 * through the report's context menu, which reveals or copies the log file or opens the email
 * client.
 */
package norterex;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class EmailBugReportDialog extends InternalErrorDialog {

    private final BugReport report;
    private final String supportEmail;

    TextAreaField commentField;
    TextEntryField emailField;

    public EmailBugReportDialog(File file, File error, String supportEmail, String title, int build, boolean skipDisposalExit, @NotNull String url, @NotNull TaskContext jobRunner, @NotNull DialogParent dialogParent) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, skipDisposalExit, dialogParent);

        this.supportEmail = supportEmail;

        // The saved address sits in the same directory as the log file.
        File emailFile = new File(file.getParent(), "bugreport-email.txt");
        // Argument order matters: this constructor's title parameter becomes BugReport.version,
        // and error becomes the uploaded attachment.
        report = new EmailBugReport(this, getTitle(), "Report Bug", "Bug report", file, supportEmail, title, build, url, emailFile, this, jobRunner, dialogParent, error);
    }

    @Override
    protected void populate(@NotNull ButtonBar buttonBar) {
        final Button sendButton = buttonBar.addButton(report.getSendAction(), ButtonRole.AFFIRMATION);
        if (confirmPanel.isEnabled()) {
            buttonBar.addButton(confirmPanel, ButtonRole.CANCEL);
        }

        createForceExitButton(buttonBar);

        setDefaultButton(sendButton);
    }

    @Override
    protected @NotNull Control createContent(@NotNull Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);

        commentField = new TextAreaField("Comments or Steps to Reproduce", true, panel);
        emailField = new TextEntryField("Email", false, panel);

        final EventQueue uiEventQueue = UiThread.getEventQueue();

        // Loading the saved address before resetSendAction lets canEnable judge the prefilled
        // value.
        emailField.setValue(report.loadEmail());

        emailField.focus();

        report.resetSendAction();

        // Both markup texts share this registry, so their file and email links resolve through
        // BugReportMenu.
        final ActionRegistry popup = report.createContextMenu(parent.getDisplay());

        final int textWidth = 400 * DpiUtil.getDpiFactor(panel);
        final GridLayoutHelper h = GridLayoutHelper.createGrid(panel);

        h.addColumnScaled();
        h.addColumnMargin();
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();

        Control head = TextControls.createLabel("An internal error has been detected!", uiEventQueue.getDefaultFont(), panel);
        // Texts start at column 2, after the icon column and the margin.
        h.placeSpan(head, h.addRowFixed(), 2, 1, 3);

        h.addSectionGapRow();
        String text = "Sorry for the trouble! Please help us to fix the problem by sending the error report containing the [file log-file]. Thanks for your help!\n\nBy providing a *valid* email address we may contact you, e.g., to provide a workaround.";
        Control sub = TextControls.createMarkupControl(text, uiEventQueue.getSystemFont(), textWidth, panel, popup);
        h.placeSpan(sub, h.addRowFixed(), 2, 1, 3);

        h.addSectionGapRow();

        h.placeFull(commentField.getLabelControl(), h.addRowFixed(), 2, 1, 3, false, true, false, false);

        h.addColumnFixed();
        // The comment area gets a row of 100 pixels scaled by DPI, e.g. 200 at factor 2.
        h.placeSpan(commentField.getLayoutControl(), h.addRowScaled(100 * DpiUtil.getDpiFactor(panel)), 2, 1, 3);

        h.addColumnFixed();
        h.placeItem(emailField, h.addRowFixed(), 2);

        h.addSectionGapRow();
        Control sub2 = TextControls.createMarkupControl("Alternatively you may send the [file log-file] to [email " + supportEmail + "].", uiEventQueue.getSystemFont(), textWidth, panel, popup);
        h.placeSpan(sub2, h.addRowFixed(), 2, 1, 3);

        Control icon = WidgetFactory.createImageLabel(IconRegistry.getErrorIcon(), panel);
        // Placed last so that lastRowIndex covers every row added above and the icon runs the full
        // height from row 0.
        h.placeFull(icon, 0, 0, h.lastRowIndex(), 1, true, true, false, true);

        return panel;
    }

}
