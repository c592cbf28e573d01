/*
 * Opens the right git-flow dialog for a repository. resolveRepositories reads a config from the
 * repository's file through a short-lived client environment and keeps it in the config field.
 * isApplicable then shows the configured dialog if the snapshot already has a config, and
 * otherwise the setup dialog seeded with the loaded config. The two overrides share that field, so
 * resolveRepositories must run first for the setup dialog to receive a loaded value.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class GitFlowLoadTask extends OperationApplicability {

	private GitFlowConfig config;
	final GitFlowAction owner;



	GitFlowLoadTask(GitFlowAction container, Set<GitRepoSnapshot> paths, ViewActionContext context, RepositoryContext callback) {

		super(paths, context, callback);
		this.owner = container;
	}


	@Override
	protected Set<GitRepoSnapshot> resolveRepositories(@NotNull Set<GitRepoSnapshot> repositories, @NotNull EnvironmentFactory environmentFactory) {

		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (environmentFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		GitRepoSnapshot repository = Assertions.checkNotNull(repositories.iterator().next());

		// try-with-resources closes the environment even if loading throws; the exception then
		// propagates before super.resolveRepositories runs.
		try (ClientEnvironment environment = environmentFactory.createClientEnvironment(repository)) {
			this.config = GitFlowConfig.loadFromFile(environment.getGitRepo(), environment.getCredentialsProvider());
		}

		return super.resolveRepositories(repositories, environmentFactory);
	}


	@Override
	protected boolean isApplicable(@NotNull Set<GitRepoSnapshot> repositories) {

		if (repositories == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		GitRepoSnapshot repository = Assertions.checkNotNull(repositories.iterator().next());
		GitFlowConfig gitFlow = repository.getSubmodules();
		
		// Both branches return true, so this step never reports the operation as not applicable.
		if (gitFlow != null) {
			owner.showConfiguredDialog(repository, gitFlow);
			return true;
		}

		owner.showSetupDialog(repository, this.config);
		return true;
	}
}
