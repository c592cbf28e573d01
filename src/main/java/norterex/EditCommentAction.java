/*
 * A menu action that opens the owner's edit dialog for the record behind its comment, using the
 * repository snapshot captured when the menu was built.
 */
package norterex;

class EditCommentAction extends UiAction {
	final ProviderBackedComment comment;
	final GitRepoSnapshot node;
	final HostingCommentProvider owner;

	EditCommentAction(HostingCommentProvider owner, String title, ProviderBackedComment comment, GitRepoSnapshot node) {
        super(title);
		this.owner = owner;
        this.comment = comment;
		this.node = node;
	}

	@Override
	protected void executeAction() {
		owner.openEditDialog(comment.getOwner(), node);
	}
}
