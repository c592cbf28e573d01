/*
 * Survey button action that closes the dialog without submitting.
 */
package norterex;

class RemindLaterAction extends UiAction {

    final SurveyDialog dialog;

    RemindLaterAction(SurveyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        this.dialog.submitOrDismiss(false);
    }
}
