/*
 * Creates the two-factor code dialog for a user and, when option 2 is handled, copies the entered
 * code into the caller's shared one-element array before passing the option on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CodeDialogRunner extends DialogTask {
    private TwoFactorCodeDialog codeDialog;
    final String username;
    final String[] result;
    final CodePrompter owner;

    CodeDialogRunner(CodePrompter codePrompter, String s, String[] result) {
        this.owner = codePrompter;
        this.username = s;
        this.result = result;
    }

    @Override
    @NotNull
    protected BaseDialog createDialog() {
        this.codeDialog = new TwoFactorCodeDialog(username, owner.context);
        return codeDialog;
    }

    @Override
    public void handleOption(int n) {
        // Other options leave result[0] untouched, so it stays null.
        if (n == 2) {
            result[0] = codeDialog.getCode();
        }
        super.handleOption(n);
    }
}
