/*
 * Button of the save dialog for one side, Before or After. It checks the chosen path is a file,
 * then lets TargetFileCreator confirm overwriting before OverwriteConfirmCallback records the
 * choice and closes the dialog.
 */
package norterex;

import java.io.File;

class SaveButtonAction extends UiAction {
    final boolean before;
    final SaveFileDialog dialog;

    public SaveButtonAction(SaveFileDialog dialog, boolean before) {
        this.dialog = dialog;
        this.before = before;
        this.setName(before ? "Save Before" : "Save After");
        // The button is enabled only when the dialog allows that side.
        this.setEnabledByUser(before ? dialog.allowBefore : dialog.allowAfter);
    }

    @Override
    protected void executeAction() {
        try {
            File file = this.dialog.fileField.getFile();
            // A null file means the path field holds no valid path; the error is attached to the
            // field.
            if (file == null) {
                throw new UserException(this.dialog.fileField.getField(), "No (valid) local file selected.", "Please select the local file that you want to compare with the repository file content.");
            }
            if (file.isDirectory()) {
                throw new UserException(this.dialog.fileField.getField(), "You need to specify a file.", "'" + file.getAbsolutePath() + "' is a directory.");
            }
            // The confirmation is asynchronous; the dialog stays open until the callback's
            // onSuccess closes it.
            TargetFileCreator.ensureFile(file, "Overwrite File", this.dialog.getOwner(), new OverwriteConfirmCallback(this));
        }
        catch (UserException userException) {
            // Validation errors are shown to the user and the dialog stays open for correction.
            ExceptionDisplay.show(userException, this.dialog.getOwner());
        }
    }
}
