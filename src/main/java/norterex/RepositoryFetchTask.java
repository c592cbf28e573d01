package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GitHub flavour of the pull request sync base: a fork targets its parent repository, and the
 * pull request is created through {@link GitHubApi#createPullRequest}.
 */
final class RepositoryFetchTask extends PrSyncBase<RepositoryLocator, RepositoryId> {

	final ServiceContext context;

	public RepositoryFetchTask(@NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull ViewActionContext actionContext) {
		super(GitHubPullRequests.gitHubPullRequest, changeListener, context, actionContext);
		this.context = context;
	}

	@Override
	@Nullable
	protected BitbucketConfigBase findConfiguration(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext context) {
		return GitHubAction.findConfig(repository, this.context);
	}

	@Override
	protected Set fetchItems(@NotNull ServiceContext context, @NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull DialogParent parent) throws IOException, NorteRexException {
		final GitHubApi api = GitHubAction.createRunner(true, context, repository, repositoryId, parent).getFirst();
		final RepositoryLocator remote = api.fetchRepository();
		final RepositoryId parentId = remote.getParentId();
		// Without a distinct parent the repository itself is the only target; a fork targets its
		// parent, while the fork's own data stays the source.
		if (parentId == null || Objects.equals(repositoryId, parentId)) {
			return Collections.singleton(new AttributeResult(repositoryId, remote.getServer(), remote));
		}
		final RepositoryLocator parentRemote = api.forRepo(parentId).fetchRepository();
		return Collections.singleton(new AttributeResult(parentId, parentRemote.getServer(), remote));
	}

	@Override
	protected void addItems(@NotNull Set targets, @NotNull BranchName branch, @NotNull RepositoryId repositoryId, RepositoryLocator remote, @NotNull DialogParent parent, TargetCallback callback) {
		final CreatePullRequestDialog dialog = new CreatePullRequestDialog(targets, branch, remote.getCredentials(), repositoryId,
				this.context.getStatusSink(), this.context.getSettings(), parent);
		dialog.show(new ConfirmOrDeclineAction() {
			@Override
			protected void onConfirmed() {
				final RepoRevisionKey target = dialog.getSelected();
				final RepositoryId targetId = (RepositoryId) target.getRepo();
				final BlockSplit titleAndBody = dialog.getTitleAndBody();
				callback.apply(targetId, (repository, sourceId, environment, output, changeListener, repositories, progress, cancelToken, dialogParent) ->
						GitHubAction.createRunner(true, context, repository, (RepositoryId) sourceId, dialogParent).getFirst()
								.createPullRequest(targetId, target.getRevision().bareNameInRemote(), branch.bareNameInRemote(), (String) titleAndBody.getFirst(), (String) titleAndBody.getSecond()));
			}
		});
	}
}
