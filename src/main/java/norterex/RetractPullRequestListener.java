/*
 * Runs once the retract comment dialog is confirmed: reads the entered comment, builds a runner
 * through the action's factory and queues it on the global task queue.
 */
package norterex;

class RetractPullRequestListener extends ConfirmedAction {

	final PullRequestCommentDialog	dialog;
	final DialogParent		parent;
	final RetractPullRequestAction action;

	RetractPullRequestListener(RetractPullRequestAction retract, PullRequestCommentDialog dialog, DialogParent parent) {
		super();
		action = retract;
		this.dialog = dialog;
		this.parent = parent;
	}

	@Override
	protected void onConfirmed() {
		// The comment may be null, since the dialog stores its field via getTextOrNull.
		final String comment = dialog.getComment();
		final BaseOutputSource title = new BaseOutputSource("Retract " + action.pullRequestInfo.getThird());
		// Unlike the reject listener, this runner comes from createForPath rather than
		// createForNode.
		final MergeRunner2 runner = action.runnerFactory.createForPath(action.context, comment, action.repository, action.listener,
				action.session, parent);
		// The task runs under the "Retract" output source built above.
		action.actionContext.getTaskQueue().execute(new MergeOperation4(action.repository, action.context.getRepository(),
				runner, action.listener, parent), title);
	}
}
