package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action that rejects a pull request after asking for a comment.
 */
public final class RejectPullRequestAction extends UiAction {
	/** associated pull-request */
	final PrItem			context;
	/** associated local repository */
	final GitRepoSnapshot						repository;
	/** provides the global task executor */
	final ViewActionContext						actionContext;
	/** listens for changes to the repository */
	final ChangeListener8				listener;
	/** provides access to the settings */
	final ServiceContext							session;
	/** creates the server operations for the hosting service */
	final MergeRunnerFactory				runnerFactory;
	/** describes pull requests */
	final LabelSet						pullRequestInfo;

	/**
	 * Initializes the action for a discovered pull-request.
	 * 
	 * @param status the discovered pull-request to reject
	 * @param repository local repository containing that pull-request's anchor
	 * @param actionContext provides the global task executor
	 * @param listener listens for changes to the repository
	 * @param session provides access to the settings
	 * @param runnerFactory creates the server operations for the hosting service
	 * @param pullRequestInfo describes pull requests
	 */
	public RejectPullRequestAction(@NotNull PrItem status, @NotNull GitRepoSnapshot repository,
			@NotNull ViewActionContext actionContext, @NotNull ChangeListener8 listener, @NotNull ServiceContext session,
			@NotNull MergeRunnerFactory runnerFactory, @NotNull LabelSet pullRequestInfo) {
		super();
		this.context = status;
		this.repository = repository;
		this.actionContext = actionContext;
		this.listener = listener;
		this.session = session;
		this.runnerFactory = runnerFactory;
		this.pullRequestInfo = pullRequestInfo;
		// The ellipsis marks that the action opens a dialog before anything is done.
		setName(DialogStrings.appendEllipsis("Reject " + pullRequestInfo.getThird()));
	}

	/**
	 * Shows a comment prompt and rejects the pull-request.
	 */
	@Override
	protected void executeAction() {
		// Only the dialog is shown here; the rejection happens in the listener once the dialog is
		// confirmed.
		final DialogParent parent = actionContext.getDialogParent();

		// The comment is optional for a rejection, so an empty comment is passed on as entered.
		final PullRequestCommentDialog dialog = new PullRequestCommentDialog("Reject " + pullRequestInfo.getThird(),
				"Reject " + pullRequestInfo.getThird(),
				"Enter an optional comment which will be sent to the author of the " + pullRequestInfo.getSecond()
						+ ".",
				"Reject", session.getStatusSink(), "provider.pullRequestReject", parent);

		dialog.show(new RejectPullRequestListener(this, dialog, parent));
	}
}
