package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A git-flow command on one repository (finish a feature, release or hotfix, integrate develop),
 * run through the repository's command queue. It opens a client environment for the repository,
 * hands the subclass a git-flow checker for it, and afterwards reports the repository as changed.
 */
public abstract class AbstractEnvironmentAction implements CommandSource {

	@NotNull protected final RepositoryRoot repository;
	@NotNull protected final GitFlowConfig config;

	protected AbstractEnvironmentAction(@NotNull RepositoryRoot repository, @NotNull GitFlowConfig config) {
		this.repository = repository;
		this.config = config;
	}

	/**
	 * Runs the git-flow command.
	 *
	 * @param checker  runs git-flow commands in the repository's client environment
	 * @param listener receives the output of the git commands
	 * @return whether the repository has to be refreshed afterwards
	 */
	protected abstract boolean doRun(@NotNull ProviderChecker checker, @NotNull CommandListener listener, @NotNull PathChangeListener resultListener) throws NorteRexException;

	@Override
	@NotNull
	public Set getKeys() {
		return Collections.singleton(repository.getDirectory());
	}

	/**
	 * @param client the {@link EnvironmentFactory} the command queue runs commands with
	 */
	@Override
	@Nullable
	public EdtResult run(@NotNull Object client, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener,
			@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
		final boolean changed;
		try (ClientEnvironment environment = ((EnvironmentFactory) client).createClientEnvironment(repository)) {
			changed = doRun(new ProviderChecker(config, environment), sink.getOutputMode(), listener);
		}
		if (changed) {
			// Git-flow commands move and delete branches, so the whole repository is refreshed.
			listener.notifyChanged(new RepoPath(repository, UnixPath.ROOT), DepthLevel.EMPTY, false);
		}
		return null;
	}
}
