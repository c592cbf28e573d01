/*
 * Connects an EditorValidator to a ValidatedDialog: status goes to setMessage2, and the dialog's
 * openShell check runs after the editor checks, so it is reached only when every checkable editor
 * passed.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;

class ValidatedDialogValidator extends EditorValidator{
    final ValidatedDialog dialog;

    ValidatedDialogValidator(ValidatedDialog dialog, Shell shell) {
        super(shell);
        this.dialog = dialog;
    }

    @Override
    protected void showStatus(String message, boolean success) {
        this.dialog.setMessage2(message, success);
    }

    @Override
    protected void checkEditors(CheckableEditor editor) throws ValidationException2 {
        super.checkEditors(editor);
        this.dialog.openShell();
    }
}
