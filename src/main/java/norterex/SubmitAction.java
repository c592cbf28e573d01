/*
 * Survey button action that starts submission of the dialog's answers.
 */
package norterex;

class SubmitAction extends UiAction {

    final SurveyDialog dialog;

    SubmitAction(SurveyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        this.dialog.submitOrDismiss(true);
    }
}
