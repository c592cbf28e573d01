/*
 * Handles the fast-forward question: either answer closes the merge dialog with code 2, and the
 * primary one first sets fastForwardMerge.
 */
package norterex;

class FastForwardConfirm extends TwoOptionHandler {
    final FastForwardCheckResult prompt;

    FastForwardConfirm(FastForwardCheckResult prompt) {
        super();
        this.prompt = prompt;
    }

    @Override
    protected void onPrimary() {
        prompt.check.dialog.fastForwardMerge = true;
        onSecondary();
    }

    @Override
    protected void onSecondary() {
        prompt.check.dialog.close(2);
    }
}
