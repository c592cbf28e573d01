/*
 * Runs when the merge-type dialog is confirmed and turns the chosen MergeLocation into a job on
 * the owner's task queue. SERVER queues a ServerMergeJob built from the owner's pull request and
 * context objects, while LOCAL queues a checkout of the pull request's details; both run under the
 * same job name.
 */
package norterex;

class MergeDispatchAction extends ConfirmOrDeclineAction
{
	final MergeTypeDialog dialog;
	final DialogParent dialogParent;
	final BaseOutputSource jobName;
	final MergePullRequestJob owner;

	MergeDispatchAction(MergePullRequestJob owner, MergeTypeDialog dialog, DialogParent monitor, BaseOutputSource jobName)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.dialogParent = monitor;
		this.jobName = jobName;
	}


	@Override
	protected void onConfirmed() {
		MergeLocation mergeMode2 = this.dialog.getMode();
		if (mergeMode2 == MergeLocation.SERVER) {
			ServerMergeJob jobServerMergeJob = new ServerMergeJob(this.owner.parent, this.owner.environment, this.owner.settings, this.owner.repository, this.owner.listener, this.dialogParent);
			this.owner.host.getTaskQueue().execute(jobServerMergeJob, this.jobName);
		} else {
			// Only two modes exist, so anything other than SERVER must be LOCAL.
			Assertions.check((mergeMode2 == MergeLocation.LOCAL));
			CheckoutPullRequestAction checkoutPR = new CheckoutPullRequestAction(this.owner.parent.getDetails(), this.owner.environment, BitbucketServerTerms.TERMS);
			this.owner.host.getTaskQueue().execute(checkoutPR, this.jobName);
		}
	}
}
