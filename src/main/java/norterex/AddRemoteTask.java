package norterex;

/**
 * Opens the add-remote flow for the repository that had no remote.
 */
class AddRemoteTask extends OptionHandler2 {
	final Repository2 repository;
	final PullCoordinator coordinator;

	AddRemoteTask(PullCoordinator coordinator, Repository2 repository) {
		this.coordinator = coordinator;
		this.repository = repository;
	}

	@Override
	protected void onConfirmed() {
		this.coordinator.remoteAdder.addRemote(this.repository);
	}
}
