/*
 * Connects the pull-request synchronisation base to GitLab merge requests. fetchItems works out
 * which project a merge request should target, using the fork parent when the project has one.
 * addItems then opens the creation dialog for those targets, passing an IntegrationTask.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeRequestProvider extends PrSyncBase<GitLabRemote, GitLabRepositoryId>
{
	final ServiceContext instrument;


	public MergeRequestProvider(
		@NotNull final ChangeListener8 slaveFactory,
		@NotNull final ServiceContext instrument,
		@NotNull final ViewActionContext actionContext)
	{
		super(MergeRequestTerms.GITLAB, slaveFactory, instrument, actionContext);

		this.instrument = instrument;
	}

	@Override
	@Nullable
	protected BitbucketConfigBase findConfiguration(
		@NotNull final GitRepoSnapshot repository, @NotNull final ServiceContext instrument)
	{
		return AbstractGitLabCommand.getConfiguration(repository, this.instrument);
	}

	@Override
	protected Set<AttributeResult<GitLabRepositoryId, RemoteLocation, GitLabRemote>> fetchItems(
		@NotNull final ServiceContext project,
		@NotNull final GitRepoSnapshot repository,
		@NotNull final GitLabRepositoryId repositoryId,
		@NotNull final DialogParent dialogParent) throws NorteRexException
	{
		// Opens an executor for the repository; its first element is used as the merge request
		// API.
		final BlockSplit command =
			AbstractGitLabCommand.createExecutor(true, project, repository, repositoryId, dialogParent);
		final GitLabMergeRequestApi remoteApi = (GitLabMergeRequestApi) command.getFirst();
		final GitLabRemote remote = remoteApi.fetchProject();

		final GitLabRepositoryId actualParent = remote.getParent();
		// With no parent, or a parent equal to the requested id, the project itself is the only
		// target.
		if (actualParent == null || Objects.equals(repositoryId, actualParent))
		{
			final AttributeResult<GitLabRepositoryId, RemoteLocation, GitLabRemote> repositoryDetails = new AttributeResult<>(
				repositoryId, remote.getServer(), remote);
			return Collections.singleton(repositoryDetails);
		}

		// For a fork, the same API is pointed at the parent project so that the parent's server
		// can be read.
		final GitLabMergeRequestApi parentApi = remoteApi.withProject(actualParent);
		final GitLabRemote parentProject = parentApi.fetchProject();

		// The target id and server come from the parent, while the fork's own remote stays as the
		// third value; both branches return exactly one entry.
		final AttributeResult<GitLabRepositoryId, RemoteLocation, GitLabRemote> repositoryDetails = new AttributeResult<>(
			actualParent, parentProject.getServer(), remote);
		return Collections.singleton(repositoryDetails);
	}

	@Override
	protected void addItems(
		@NotNull final Set<AttributeResult<GitLabRepositoryId, RemoteLocation, GitLabRemote>> repositories,
		@NotNull final BranchName sourceBranch,
		@NotNull final GitLabRepositoryId sourceRepository,
		@NotNull final GitLabRemote sourceRemote,
		@NotNull final DialogParent dialogParent,
		final TargetCallback listener)
	{
		// The service context's status sink and settings go to the dialog. The IntegrationTask
		// given to show ties this provider, the dialog, the listener and the source branch
		// together.
		final WindowStateProvider cSource = instrument.getStatusSink();
		final Settings cDestination = instrument.getSettings();

		final CreateMergeRequestDialog dialog =
			new CreateMergeRequestDialog(repositories, sourceBranch, sourceRemote.getRef(),
				sourceRepository, cSource, cDestination, dialogParent);
		dialog.show(new IntegrationTask(this, dialog, listener, sourceBranch));
	}
}
