/*
 * Keeps the texts, the icon flag and the parent for an error message. When asked for a dialog, it
 * returns the one built from them by MessageDialog.showError; nothing else is overridden.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ErrorDialogOption extends DialogTask {
    final String title;
    final String message;
    final String detail;
    final boolean icon;
    final DialogParent dialogParent;

    ErrorDialogOption(String title, String message, String detail, boolean icon, DialogParent dialogParent) {
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.icon = icon;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        MessageDialog messageDialog = MessageDialog.showError(this.title, this.message, this.detail, this.icon, this.dialogParent);
        return messageDialog;
    }
}
