/*
 * A menu action that opens an add-comment editor listing the providers configured for the
 * pull-request model's context. It gives the editor an AddCommentCallback, which later reads this
 * action's fields (key, version, line, side, repository snapshot) to build the request.
 */
package norterex;

import java.util.ArrayList;

class AddLineCommentAction extends UiAction {
	final AbstractPullRequestModel configuration;
	final DialogParent dialogParent;
	final TextSource2 key;
	final UnixPath version;
	final int line;
	final boolean useSide;
	final GitRepoSnapshot node;
	final HostingCommentProvider owner;

	AddLineCommentAction(HostingCommentProvider owner, String title, AbstractPullRequestModel configuration, DialogParent session, TextSource2 key, UnixPath version, int line, boolean useSide, GitRepoSnapshot node) {
        super(title);
		this.owner = owner;
		this.configuration = configuration;
		this.dialogParent = session;
		this.key = key;
		this.version = version;
		this.line = line;
		this.useSide = useSide;
		this.node = node;
	}

	@Override
	protected void executeAction() {
		// The provider collection is copied into a new list before it goes to the editor.
		final CommentEditorPage page = CommentEditorPage.createAddComment(new ArrayList(BitbucketConfigBase.listProviders(configuration.getContext())), owner.providerName, owner.context.getStatusSink(), dialogParent);
		page.setInput(new AddCommentCallback(this, page));
	}
}
