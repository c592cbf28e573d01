/*
 * Confirmation callback for the rename dialog. It reads the new name, parses it with
 * UnixPath.fromString and runs a RenameOperation on the target through the view's command host.
 */
package norterex;

class RenameTask extends ConfirmOrDeclineAction {
    final RenameAction action;
    final Changeset target;
    final AbstractRenameDialog progress;

    RenameTask(RenameAction action, AbstractRenameDialog progress, Changeset target) {
        this.action = action;
        this.progress = progress;
        this.target = target;
    }

    @Override
    protected void onConfirmed() {
        String name = this.progress.getNewName();
        CommandHost session = action.context
                .getSettings();
        session.execute(new RenameOperation(target, UnixPath.fromString(name)),
                new BaseOutputSource("Rename"));
    }
}
