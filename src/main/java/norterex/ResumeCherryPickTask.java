/*
 * Continuation after the user confirms cherry-picking unpushed commits: it reruns runCherryPick
 * with the stored items, repository and options, without repeating the earlier checks.
 */
package norterex;

import java.util.List;

class ResumeCherryPickTask extends ConfirmOrDeclineAction {

	final List commits;
	final GitRepoSnapshot repo;
	final FlagOptions callback;
	final CherryPicker owner;

	ResumeCherryPickTask(CherryPicker picker, List items, GitRepoSnapshot repository, FlagOptions options) {
		this.owner = picker;
		commits = items;
		repo = repository;
		callback = options;
	}

	@Override
	protected void onConfirmed() {
		owner.runCherryPick(commits, repo, callback);
	}
}
