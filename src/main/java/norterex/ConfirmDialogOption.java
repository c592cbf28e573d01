/*
 * Shows a warning message dialog, optionally with a checkbox, and after the user picks an option
 * reports through the CancelCallback whether that checkbox was ticked. createDialog keeps the
 * dialog in warningDialog, so it must run before handleOption for the checkbox state to be read.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ConfirmDialogOption extends DialogTask {
    final String title;
    final String message;
    final String detail;
    final boolean default_;
    final DialogParent dialogParent;
    final String checkboxText;
    final CancelCallback dontShow;
    private MessageDialog warningDialog;

    ConfirmDialogOption(String title, String message, String detail, boolean default_, DialogParent dialogParent, String checkboxText, CancelCallback dontShow) {
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.default_ = default_;
        this.dialogParent = dialogParent;
        this.checkboxText = checkboxText;
        this.dontShow = dontShow;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        this.warningDialog = MessageDialog.showWarning(this.title, this.message, this.detail, this.default_, this.dialogParent);
        if (this.checkboxText != null) {
            this.warningDialog.setCheckboxLabel(this.checkboxText);
        }

        MessageDialog messageDialog = this.warningDialog;
        return messageDialog;
    }

    @Override
    public void handleOption(int option) {
        super.handleOption(option);
        // Reports false whenever no checkbox label was given or no dialog was built, so the
        // callback is set on every option, not only when the box is ticked.
        this.dontShow.set(this.checkboxText != null && this.warningDialog != null && this.warningDialog.isCheckboxSelected());
    }
}
