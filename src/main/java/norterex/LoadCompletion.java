package norterex;

class LoadCompletion extends ConfirmOrDeclineAction {

    final TextInputDialog task;
    final LoadTask owner;

    LoadCompletion(final LoadTask owner, final TextInputDialog exitCode) {
        this.owner = owner;
        this.task = exitCode;
    }

    @Override
    protected void onConfirmed() {
        // The dialog's result text becomes the group's source name, which selects the syntax.
        owner.group.setTitle(task.result);
    }
}
