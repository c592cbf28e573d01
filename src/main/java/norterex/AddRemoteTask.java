/*
 * When the user confirms, asks the coordinator's remote adder to add a remote to the stored
 * repository.
 */
package norterex;

class AddRemoteTask extends ConfirmOrDeclineAction {
	final GitRepoSnapshot repository;
	final PullCoordinator coordinator;

	AddRemoteTask(PullCoordinator coordinator, GitRepoSnapshot repository) {
		this.coordinator = coordinator;
		this.repository = repository;
	}

	@Override
	protected void onConfirmed() {
		this.coordinator.remoteAdder.addRemote(this.repository);
	}
}
