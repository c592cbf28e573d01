/*
 * Consumer for dialog results: each value is cast to PullRequest and passed to the coordinator's
 * submitPull with no config or repository, so a rebase request gets the generic pull title.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullSubmitter implements ObjectConsumer {
	final PullCoordinator coordinator;

	PullSubmitter(PullCoordinator coordinator) {
		this.coordinator = coordinator;
	}

	public void submit(@NotNull PullRequest request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.coordinator.submitPull(request, (NorteRexConfig) null, (GitRepoSnapshot) null);
		}
	}

	@Override
	public void consume(@NotNull Object value) {
		if (value == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.submit((PullRequest) value);
		}
	}
}
