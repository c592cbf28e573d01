package norterex;

import org.jetbrains.annotations.NotNull;

class CodeDialogRunner extends DialogTask {
    private TwoFactorCodeDialog dialog3;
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
        // Kept in a field so handleOption can read the code after the dialog closes.
        this.dialog3 = new TwoFactorCodeDialog(username, owner.context);
        return dialog3;
    }

    @Override
    public void handleOption(int n) {
        // Option 2 is the affirming choice; only then is the code copied, so result[0] stays null
        // on cancel.
        if (n == 2) {
            result[0] = dialog3.getCode();
        }
        super.handleOption(n);
    }
}
