/*
 * When the rename is confirmed, this handler reads the new name from the dialog, logs the target
 * and the new name, and renames the target through the root node of its owner's repository list.
 */
package norterex;

class RenameRepositoryHandler extends ConfirmOrDeclineAction {
    final AbstractRenameDialog dialog;
    final RepositoryNode4 target;
    final RenameRepositoryAction owner;

    RenameRepositoryHandler(RenameRepositoryAction owner, AbstractRenameDialog dialog, RepositoryNode4 repo) {
        this.owner = owner;
        this.dialog = dialog;
        this.target = repo;
    }

    @Override
    protected void onConfirmed() {
        String name = this.dialog.getNewName();
        RenameRepositoryAction.RENAME_LOG.info("renaming " + this.target + " to " + name);
        this.owner.repositoryList.getRootNode().renameNode(this.target, name);
    }
}
