/*
 * Keeps the texts, the icon flag and the parent for a message. When asked for a dialog, it returns
 * the one built from them by MessageDialog.showInfo; nothing else is overridden.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class WarningDialogOption extends DialogTask {
    final String title;
    final String message;
    final String detail;
    final boolean icon;
    final DialogParent dialogParent;

    WarningDialogOption(String title, String message, String detail, boolean icon, DialogParent dialogParent) {
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.icon = icon;
        this.dialogParent = dialogParent;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        MessageDialog messageDialog = MessageDialog.showInfo(this.title, this.message, this.detail, this.icon, this.dialogParent);
        return messageDialog;
    }
}
