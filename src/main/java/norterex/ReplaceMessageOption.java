/*
 * Handles the replace-message warning in CommitDialog. It stores the answer to "never replace" and
 * runs the message replacement only on confirmation.
 */
package norterex;

class ReplaceMessageOption extends ConfirmOrDeclineAction {
    final String actionId;
    final CheckboxDialog dialog;
    final Runnable runnable;
    final CommitDialog owner;

    ReplaceMessageOption(CommitDialog owner, String actionId, CheckboxDialog dialog, Runnable runnable) {
        super();
        this.owner = owner;
        this.actionId = actionId;
        this.dialog = dialog;
        this.runnable = runnable;
    }

    @Override
    public void handleOption(int i) {
        // Stores the inverse of the checkbox for any option before the superclass dispatches it.
        // CommitDialog returns early when isSuppressed gives false, so a checked box stops later
        // prompts and replacements.
        owner.settings.setSuppressed(actionId, !dialog.isCheckboxChecked());
        super.handleOption(i);
    }

    @Override
    protected void onConfirmed() {
        runnable.run();
    }
}
