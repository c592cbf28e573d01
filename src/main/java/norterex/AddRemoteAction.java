/*
 * On confirmation, asks the owning PushAction's pusher to add a remote to the stored repository.
 */
package norterex;

class AddRemoteAction extends ConfirmOrDeclineAction {
    final GitRepoSnapshot repository;
    final PushAction owner;

    AddRemoteAction(PushAction owner, GitRepoSnapshot repository) {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    protected void onConfirmed() {
        this.owner.pusher.addRemote(this.repository);
    }
}
