/*
 * On confirmation, creates a group with the dialog's name and a null parent and moves the
 * selection into it, all under the model's write lock.
 */
package norterex;

class CreateGroupCallback extends ConfirmOrDeclineAction {
    final GroupNameDialog dialog;
    final RepositoryStateTracker selection;
    final CreateGroupAction action;

    CreateGroupCallback(CreateGroupAction action, GroupNameDialog dialog, RepositoryStateTracker selection) {
        this.action = action;
        this.dialog = dialog;
        this.selection = selection;
    }

    @Override
    protected void onConfirmed() {
        String name = this.dialog.getGroupName();
        // Holding the write lock across both steps keeps creation and reassignment together; the
        // finally block releases it even if either step throws.
        this.action.repositoryModel.writeLock();

        try {
            // The selection is read at confirmation time, not when the dialog opened.
            RevisionSelection versions = this.selection.getState();
            RepositoryGroup group = this.action.repositoryModel.createGroup(name, (RepositoryGroup) null);
            GroupTreeBuilder.assignToGroup(group, versions, this.action.repositoryModel);
        } finally {
            this.action.repositoryModel.writeUnlock();
        }

    }
}
