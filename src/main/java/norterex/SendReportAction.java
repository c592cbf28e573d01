/*
 * Send button of a bug report; it stays enabled while the email is empty or valid. A click
 * disables the controls and asks for an address if the field is empty. It then uploads on
 * jobRunner and posts the outcome and the re-enabling back to the UI thread.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class SendReportAction extends UiAction {

    final BugReport report;

    public SendReportAction(BugReport report, String name) {
        super(name);
        this.report = report;
    }

    @Override
    protected boolean canEnable() {
        String email = report.getEmail();
        return email == null || BugReport.isValidEmail(email);
    }

    @Override
    protected void executeAction() {
        // Read before finishSend(false) disables the fields.
        final String email = report.getEmail();
        final String comment = report.getComment();

        report.finishSend(false);

        if (email == null) {
            // ask for the email address and remember it
            final EmailAddressDialog emailDialog = new EmailAddressDialog(report.dialogParent);
            emailDialog.show(optionIndex -> {
                String email1 = emailDialog.getEmail();
                // The prompt's answer is stored whichever button closed the prompt.
                report.saveEmail(TextUtils.nullToEmpty(email1));
                sendInBackground(email1, comment);
            });
        }
        else {
            sendInBackground(email, comment);
        }
    }

    private void sendInBackground(@Nullable final String finalEmail, @Nullable final String comment) {
        // Runs off the UI thread because sendReport blocks on the network.
        report.jobRunner.execute(() -> {
            if (finalEmail != null) {
                report.saveEmail(finalEmail);
            }

            try {
                final String errorMessage = report.sendReport(finalEmail, comment);
                UiThread.asyncExecUnless(() -> {
                    if (errorMessage != null) {
                        // could not send report
                        // notify user
                        MessageDialog.showError(report.dialogTitle, "Could not send the " + report.reportName.toLowerCase() + " to " + report.url, "Maybe you need to configure a proxy or our server is temporarily down.\nDetails: " + errorMessage, true, report.dialogParent).show(OptionHandler.DUMMY);
                    }
                    else {
                        report.onSent();
                    }
                }, report.uiExecutor);
            } finally {
                // Posted in finally so the controls come back even if the send or the result post
                // throws. It is queued after the result callback.
                UiThread.asyncExecUnless(() -> report.finishSend(true), report.uiExecutor);
            }
        });
    }
}
