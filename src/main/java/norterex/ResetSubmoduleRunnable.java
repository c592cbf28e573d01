/*
 * Confirmation callback for the reset dialog: when the user confirms, it queues a
 * ResetSubmoduleTask for the item's path on the context's task queue, labelled with the reset
 * text.
 */
package norterex;

final class ResetSubmoduleRunnable extends ConfirmOrDeclineAction {
    final ViewActionContext context;
    final ItemDetail submodule;
    final BranchCallback repository;
    final SvnCloneManager options;

    ResetSubmoduleRunnable(ViewActionContext contextArg0, ItemDetail submoduleArg1, BranchCallback repositoryArg2, SvnCloneManager optionsArg3) {
        context = contextArg0;
        submodule = submoduleArg1;
        repository = repositoryArg2;
        options = optionsArg3;
    }


    @Override
    protected void onConfirmed() {
        BaseOutputSource source = new BaseOutputSource(SubmoduleLabels.getResetSubmoduleText());
        // The dialog parent is passed on so the task can show its own warning dialog later.
        context.getTaskQueue().execute(new ResetSubmoduleTask(submodule.getPath(), repository, options, context.getDialogParent()), source);
    }
}
