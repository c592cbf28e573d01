package norterex;

/**
 * Both choices close the dialog with result 2; only the first choice also sets the fast-forward
 * flag.
 */
class FastForwardConfirm extends TwoChoiceCallback {
    final FastForwardPrompt2 prompt;

    FastForwardConfirm(FastForwardPrompt2 prompt) {
        super();
        this.prompt = prompt;
    }

    @Override
    protected void onFirstChoice() {
        prompt.check.dialog.fastForwardMerge = true;
        // Reuses the close path so both answers end the same way.
        onSecondChoice();
    }

    @Override
    protected void onSecondChoice() {
        prompt.check.dialog.closeWith(2);
    }
}
