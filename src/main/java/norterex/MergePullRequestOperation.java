/*
 * A UI action named "Merge Pull Request…". It builds a default commit message and opens the merge
 * dialog with it, along with the page source and status sink. The dialog's confirmation goes to
 * MergeDispatchCallback, which reads this action's package-private fields to build the server
 * merge or the checkout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergePullRequestOperation extends UiAction {
	/**
	 * These fields are package-private because MergeDispatchCallback reads them directly.
	 */
	final PullRequestItem owner;
	final GitRepoSnapshot context;
	final ViewActionContext app;
	final ChangeListener8 repository;
	final ServiceContext settings;
	final BranchCallback callback;
	private final PageSource pullRequest;

	public MergePullRequestOperation(@NotNull PullRequestItem owner, @NotNull GitRepoSnapshot context, @NotNull ViewActionContext app, @NotNull ChangeListener8 repository,
	                                 @NotNull ServiceContext settings, @NotNull BranchCallback callback, @NotNull PageSource pullRequest ) {
		this.owner = owner;
		this.context = context;
		this.app = app;
		this.repository = repository;
		this.settings = settings;
		this.callback = callback;
		this.pullRequest = pullRequest;
		setName(DialogStrings.appendEllipsis("Merge Pull Request"));
	}

	@Override protected void executeAction() {
		BaseOutputSource progress = new BaseOutputSource("Merge Pull Request");
		DialogParent parent = app.getDialogParent();

		// The message has a header, a blank line, then the description. For an owner name "team",
		// getAge 42 and a description "Adds cache", it reads "Merged in team (pull request
		// #42)\n\nAdds cache".
		StringBuilder comment = new StringBuilder();
		comment.append("Merged in ");
		comment.append(owner.getPullRequest().getRemote().getProvider().getOwnerName());
		comment.append(" (pull request #");
		comment.append(owner.getPullRequest().getAge());
		comment.append(")");
		comment.append("\n\n");
		comment.append(owner.getPullRequest().getDescription());

		PullRequestMergePage dialog = new PullRequestMergePage(this.context, comment.toString(), this.pullRequest, this.settings.getStatusSink(), app.getDialogParent());
		dialog.show(new MergeDispatchCallback(this, dialog, parent, progress));
	}
}
