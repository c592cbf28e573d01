/*
 * Shows a checkbox dialog, and a key in a SuppressionStore decides whether it appears at all. When
 * isSuppressed(key, true) is false, openDialog skips the dialog and reports option 2 directly.
 * Otherwise the dialog opens, and on any option the store is updated from the checkbox before the
 * option is passed on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class OptionalDialogOption extends DialogTask {
    final SuppressionStore preferences;
    final String key;
    final String title;
    final String message;
    final String detail;
    final String context;
    final DialogParent dialogParent;

    OptionalDialogOption(SuppressionStore preferences, String key, String title, String message, String detail, String context, DialogParent dialogParent) {
        this.preferences = preferences;
        this.key = key;
        this.title = title;
        this.message = message;
        this.detail = detail;
        this.context = context;
        this.dialogParent = dialogParent;
    }

    @Override
    protected void openDialog() {
        if (!this.preferences.isSuppressed(this.key, true)) {
            this.handleOption(2);
        } else {
            super.openDialog();
        }

    }

    @NotNull
    protected CheckboxDialog createCheckPage() {
        CheckboxDialog checkboxDialog = new CheckboxDialog(
            this.title, this.message, this.detail, this.context, false, "Don't show again", this.dialogParent
        );
        return checkboxDialog;
    }

    @Override
    public void handleOption(int option) {
        // This runs only when a dialog was created. The stored value is the negation of the
        // checkbox, so ticking it stores false for the key.
        if (dialog != null) {
            this.preferences
                .setSuppressed(this.key, !((CheckboxDialog) this.dialog).isCheckboxChecked());
        }

        super.handleOption(option);
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        CheckboxDialog checkboxDialog = this.createCheckPage();
        return checkboxDialog;
    }
}
