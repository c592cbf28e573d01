/*
 * Runs once the reject comment dialog is confirmed: reads the entered comment, builds a reject
 * runner through the action's factory and queues it on the global task queue.
 */
package norterex;

class RejectPullRequestListener extends ConfirmedAction {

	final PullRequestCommentDialog	dialog;
	final DialogParent		parent;
	final RejectPullRequestAction action;

	RejectPullRequestListener(RejectPullRequestAction reject, PullRequestCommentDialog dialog, DialogParent parent) {
		super();
		action = reject;
		this.dialog = dialog;
		this.parent = parent;
	}

	@Override
	protected void onConfirmed() {
		// The comment may be null, since the dialog stores its field via getTextOrNull.
		final String comment = dialog.getComment();
		final BaseOutputSource title = new BaseOutputSource("Reject " + action.pullRequestInfo.getThird());
		final MergeRunner2 runner = action.runnerFactory.createForNode(action.context, comment, action.repository, action.listener,
				action.session, parent);
		// The runner is wrapped with the pull request's hosted repository and runs under the
		// output source built above.
		action.actionContext.getTaskQueue().execute(new MergeOperation4(action.repository, action.context.getRepository(),
				runner, action.listener, parent), title);
	}
}
