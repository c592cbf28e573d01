/*
 * Once the overwrite check succeeds, stores the button's before/after mode and the chosen file on
 * the dialog, then closes it with code 2.
 */
package norterex;

class OverwriteConfirmCallback extends ChangeSink {
    final SaveButtonAction action;

    OverwriteConfirmCallback(SaveButtonAction action) {
        this.action = action;
    }

    @Override
    public void onSuccess() {
        this.action.dialog.saveBefore = this.action.before;
        this.action.dialog.selectedFile = this.action.dialog.fileField.getFile();
        this.action.dialog.close(2);
    }
}
