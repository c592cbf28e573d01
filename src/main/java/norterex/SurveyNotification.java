/*
 * Notification presenting a survey: the description, a vote link labelled with the survey's short
 * name, then remind-later and never-again links. Voting opens SurveyDialog and hides the
 * notification, and the callback passed to the dialog makes it selectable again. Skipping makes it
 * selectable at once, and any other command goes to the base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SurveyNotification extends Notification {
    private final String voteAction;
    private final String skipAction;
    final SurveyConfig survey;
    final UpdateChecker updateChecker;

    SurveyNotification(UpdateChecker updateChecker, String category, String subject, String text, Severity2 severity,
                       NotificationGroup group, boolean selectable, ItemObserver store,
                       SurveyConfig survey) {
        super(category, subject, text, severity, group, selectable, store);
        this.updateChecker = updateChecker;
        this.survey = survey;
        // The command strings come from the base notification's commandId, and handleResponse
        // compares incoming actions with exactly these two.
        this.voteAction = commandId("vote");
        this.skipAction = commandId("skip");
    }

    @Override
    public void render(@NotNull TextAttributes s) {
        s.setLinkData(survey.getDescription());
        s.ensureTrailingNewlines(2);

        renderOption(survey.getShortName(), voteAction, s);
        renderSeparator(s);
        renderRemindLater(s);
        renderSeparator(s);
        renderNeverAgain(s);
    }

    @Override
    public void handleResponse(@NotNull String action) {
        if (action.equals(voteAction)) {
            SurveyDialog.show(survey, updateChecker.environment, () -> setSelectable(true),
                UiThread.getDisplay().getRootParent());
            // This follows the show call and hides the notification; the callback given to
            // SurveyDialog sets it back to selectable.
            setSelectable(false);
        } else if (action.equals(skipAction)) {
            setSelectable(true);
        } else
            super.handleResponse(action);
    }

    @Override
    protected void remindLater() {
        scheduleReminder(1);
    }
}
