/*
 * Shows an evaluation reminder with a purchase link built from a license request. Clicking the
 * link opens it in the browser, and both that and listener creation refresh the trial checkpoint
 * held in reminder.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EvaluationReminderDialog
        extends Notification {

    final TrialState reminder;
    final MainController owner;

    EvaluationReminderDialog(MainController owner, String line1, String line2, String line3,
                             Severity2 severity, NotificationGroup group, boolean dismissible,
                             ItemObserver listener, TrialState reminder) {
        super(line1, line2, line3, severity, group, dismissible, listener);
        this.owner = owner;
        this.reminder = reminder;
    }

    @Override
    public void render(@NotNull TextAttributes renderer) {
        LicenseRequest request = owner.mainFrame.createRequest("evaluationReminder");
        renderer.setLinkData("If you like " + AppLocations.getSecondaryPath() + ", please consider purchasing your license. " +
                "After the evaluation period " + AppLocations.getSecondaryPath() + " will stop working.");
        renderer.ensureTrailingNewlines(2);
        // request.query is the value that comes back to handleResponse when the link is clicked,
        // as "delete" does in CrashedCommandDialog.
        renderer.appendLink(request.baseUrl, request.query);
    }

    @Override
    public void handleResponse(@NotNull String response) {
        BrowserLauncher.openUrl(response);
        // The checkpoint is refreshed after every click, whatever URL was opened.
        reminder.refreshCheckpoint();
    }

    @Override
    public void createListener() {
        // Refreshed before the superclass creates the listener, so creating the listener also
        // counts as a checkpoint.
        reminder.refreshCheckpoint();
        super.createListener();
    }
}
