/*
 * Runs as a queued command that can first check a remote URL by running Git against it, and then
 * registers the remote under the name held by the shared RemoteAddHandler. The handler's pending
 * name and URL are cleared only after the add completes. If the command fails or is cancelled,
 * they stay set, so the next add dialog is prefilled with the same input.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class AddRemoteOperation implements CommandSource<ClientEnvironmentFactory> {

	final GitRepoSnapshot repository;
	final boolean verify;
	final RemoteLocation location;
	final RemoteAddHandler handler;

	AddRemoteOperation(RemoteAddHandler handler, GitRepoSnapshot repository, boolean verify, RemoteLocation pendingTarget) {
		this.handler = handler;
		this.repository = repository;
		this.verify = verify;
		this.location = pendingTarget;
	}

	@Override
	@NotNull
	public Set getKeys() {
		// The repository directory is the only key, which scopes the command to that one
		// repository.
		return Collections.singleton(repository.getDirectory());
	}

	@Override
	public EdtResult run(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull OutputLineSink actionContext, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
		try (final ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
			if (verify) {
				progressMonitor.setText("Verifying '" + handler.pendingUrl + "'");
				RepositoryUtils.runGit(location, environment.getRepositoryDirectory(), environment.getGitCommand(), environment.getCredentialsProvider(), cancelToken);
				// A cancelled verification returns before the remote is added and before the
				// pending values are cleared.
				if (cancelToken.isCancelled()) {
					return null;
				}
			}

			progressMonitor.setProgress(1L, 2L);
			progressMonitor.setText("Setting remote repository");
			environment.getGitRemoteCommand().add(handler.pendingName, location, actionContext.getOutputMode());
		}

		handler.pendingName = null;
		handler.pendingUrl = null;

		// Only snapshots that are RepoScanner2 instances send a change notification for their
		// handle.
		if (repository instanceof RepoScanner2) {
			changeListener.notifyChanged(((RepoScanner2)repository).createHandle(), DepthLevel.EMPTY, true);
		}

		return null;
	}
}
