/*
 * The confirm handler for the dialog shown while a cherry-pick is in progress. It picks either the
 * continue or the abort operation from the dialog's state and runs it through the context's
 * settings.
 */
package norterex;

final class CherryPickRunner extends ConfirmOrDeclineAction {

	final OperationInProgressDialog choice;
	final RepoState repoState;
	final MercurialViewContext context;

	CherryPickRunner(OperationInProgressDialog choice, RepoState repoState, MercurialViewContext context) {
		this.choice = choice;
		this.repoState = repoState;
		this.context = context;
	}

	@Override
	protected void onConfirmed() {
		KeySetOperation op;

		// Continue wins when both options are enabled. When neither is enabled,
		// RegistrationException is thrown and nothing is executed.
		if (choice.isContinueEnabled()) {
			op = new CherryPickContinueOperation(repoState);
		} else if (choice.isAbortEnabled()) {
			op = new CherryPickAbortOperation(repoState);
		} else throw new RegistrationException();

		context.getSettings().execute(op, new BaseOutputSource(RebaseTexts.rebaseName()));
	}
}
