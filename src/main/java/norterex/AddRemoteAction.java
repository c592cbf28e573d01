package norterex;

/**
 * Handler that adds a remote for the repository when the user accepts the offer.
 */
class AddRemoteAction extends OptionHandler2 {
    final Repository2 repository;
    final PushAction owner;

    AddRemoteAction(PushAction owner, Repository2 repository) {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    protected void onConfirmed() {
        this.owner.pusher.addRemote(this.repository);
    }
}
