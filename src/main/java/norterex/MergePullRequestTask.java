package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action that merges a GitHub pull request. The merge dialog asks whether to merge on GitHub, with
 * the commit message it lets the user edit, to check the pull request out for a local merge, or
 * to close it on GitHub as merged by hand.
 */
final class MergePullRequestTask extends UiAction {
	final GitHubPullRequestItem owner;
	final GitRepoSnapshot context;
	final ViewActionContext app;
	final ChangeListener8 repository;
	final ServiceContext settings;
	private final PageSource pageSource;
	final BranchCallback callback;

	public MergePullRequestTask(@NotNull GitHubPullRequestItem owner, @NotNull GitRepoSnapshot context, @NotNull ViewActionContext app, @NotNull ChangeListener8 repository,
	                            @NotNull ServiceContext settings, @NotNull PageSource pageSource, @NotNull BranchCallback callback) {
		this.owner = owner;
		this.context = context;
		this.app = app;
		this.repository = repository;
		this.settings = settings;
		this.pageSource = pageSource;
		this.callback = callback;
		setName(DialogStrings.appendEllipsis("Merge Pull Request"));
	}

	@Override
	protected void executeAction() {
		final BaseOutputSource progress = new BaseOutputSource("Merge Pull Request");
		final DialogParent parent = app.getDialogParent();
		// The dialog starts with the pull request's description as the commit message.
		final PullRequestMergeDialog dialog = new PullRequestMergeDialog(this.context, owner.getPullRequest().getDescription(), this.pageSource, this.settings.getStatusSink(), parent);
		dialog.show(new ConfirmOrDeclineAction() {
			@Override
			protected void onConfirmed() {
				MergeKind kind = dialog.getMergeKind();
				if (kind == MergeKind.LOCAL) {
					// Local merging only checks out the pull request; the merge itself is left to the
					// user.
					app.getTaskQueue().execute(new CheckoutPullRequestAction(owner.getAnchor(), context, GitHubPullRequests.gitHubPullRequest), progress);
				}
				else {
					// Marking as merged closes the pull request on the server without merging.
					app.getTaskQueue().execute(new ServerMerge(owner, context, kind == MergeKind.SERVER ? dialog.getCommitMessage() : null, repository, settings, callback, parent), progress);
				}
			}
		});
	}

	/**
	 * Merges the pull request on GitHub with the given commit message; without one (marked as
	 * merged) it closes the pull request.
	 */
	private static final class ServerMerge extends PullRequestOperation {
		private final String message;

		ServerMerge(@NotNull GitHubPullRequestItem pullRequest, @NotNull GitRepoSnapshot repo, @Nullable String message, @NotNull ChangeListener8 changeListener,
		            @NotNull ServiceContext context, @NotNull BranchCallback callback, @NotNull DialogParent parent) {
			super(pullRequest, repo, changeListener, context, callback, GitHubPullRequests.gitHubPullRequest, parent);
			this.message = message;
		}

		@Override
		protected void runOperation(@NotNull PrItem item, @NotNull ServiceContext session, @NotNull GitRepoSnapshot repo, ClientEnvironment env, CancelToken token,
		                            @NotNull DialogParent parent) throws NorteRexException {
			CommitInfo3 pullRequest = ((GitHubPullRequestItem) item).getPullRequest();
			// The merge goes to the repository that owns the pull request's commit ref.
			GitHubApi api = GitHubAction.createRunner(true, session, repo, ((GitHubPullRequestItem) item).getRepository(), parent).getFirst();
			GitHubApi base = api.forRepo((RepositoryId) pullRequest.getCommitRef().getProvider());
			if (this.message == null) {
				base.closePullRequest(pullRequest);
			}
			else {
				base.mergePullRequest(pullRequest, this.message);
			}
		}
	}
}
