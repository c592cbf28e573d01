/*
 * Handles confirmation of the create-pull-request page. It reads the selected key, the split
 * title/description and the reviewers from the page, and hands a MergeExecutor2 holding them to
 * the callback, keyed by the selected repository.
 */
package norterex;

import java.util.List;

class MergeStartAction extends ConfirmOrDeclineAction
{
	final CreatePullRequestPage task;
	final TargetCallback callback;
	final BranchName context;
	final MergeProcessor processor;

	MergeStartAction(MergeProcessor processor, CreatePullRequestPage task, TargetCallback callback, BranchName context)
	{
		this.processor = processor;
		this.task = task;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected void onConfirmed() {
		RepoRevisionKey repoRevisionKey = this.task.getSelectedPullRequest();
		RepositoryId2 repositoryId1 = (RepositoryId2)repoRevisionKey.getRepo();
		BlockSplit blockSplit = this.task.splitTitleDescription();
		List list = this.task.getReviewers();
		this.callback.apply(repositoryId1, new MergeExecutor2(this, repositoryId1, repoRevisionKey, blockSplit, list));
	}
}
