/*
 * Confirmation callback for the add-submodule wizard: once confirmed, it queues the command the
 * wizard built in onFinish on the owner's task queue.
 */
package norterex;

class SubmoduleAddFollowUp extends ConfirmOrDeclineAction
{
	final SubmoduleAddWizard dialog;

	final SubmoduleAddActionHandler owner;

	SubmoduleAddFollowUp( SubmoduleAddActionHandler owner, SubmoduleAddWizard dialog )
	{
		super();
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	protected void onConfirmed()
	{
		final SubmoduleAddWizard dialog = this.dialog;

		final BaseOutputSource outputSource = new BaseOutputSource( SubmoduleLabels.getAddSubmoduleText() );
		// Output is filtered with the fetch-style pattern under the "submodule.add" key and the
		// context's suppression store.
		outputSource.setResultHandler( OutputPatterns.forFetch( "submodule.add", this.owner.context.getSuppressionStore() ) );
		this.owner.context.getTaskQueue().execute( dialog.getCommand(), outputSource );
	}
}
