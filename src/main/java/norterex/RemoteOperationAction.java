/*
 * On confirmation, asks the owning DeleteRemoteAction to delete the named remote from the stored
 * repository.
 */
package norterex;

class RemoteOperationAction extends ConfirmOrDeclineAction {
    final GitRepoSnapshot repository;
    final String name;
    final DeleteRemoteAction owner;

    RemoteOperationAction(final DeleteRemoteAction owner, final GitRepoSnapshot repository, final String name) {
        this.owner = owner;
        this.repository = repository;
        this.name = name;
    }

    @Override
    protected void onConfirmed() {
        this.owner.deleteRemote(this.repository, this.name);
    }
}
