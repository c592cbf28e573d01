/*
 * A menu action that opens the owner's reply dialog for the stored pull-request record, in the
 * repository snapshot captured when the menu was built.
 */
package norterex;

class ReplyCommentAction extends UiAction {
	final PullRequestRecord comment;
	final GitRepoSnapshot node;
	final HostingCommentProvider owner;

	ReplyCommentAction(HostingCommentProvider owner, String title, PullRequestRecord record, GitRepoSnapshot node) {
        super(title);
		this.owner = owner;
        this.comment = record;
		this.node = node;
	}

	@Override
	protected void executeAction() {
		owner.openReplyDialog(comment, node);
	}
}
