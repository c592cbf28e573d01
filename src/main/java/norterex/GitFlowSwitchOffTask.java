/*
 * Two-option prompt for a repository and its config. The primary option reopens the setup dialog
 * with that config. The secondary option queues a SwitchOffAction, which resets the config, with
 * the output titled Switch Off Git-Flow.
 */
package norterex;

class GitFlowSwitchOffTask extends TwoOptionHandler {

	final GitRepoSnapshot repository;
	final GitFlowConfig config;
	final GitFlowAction owner;


	GitFlowSwitchOffTask(GitFlowAction container, GitRepoSnapshot repository, GitFlowConfig gitFlow) {

		this.owner = container;
		this.repository = repository;
		this.config = gitFlow;
	}


	@Override
	protected void onPrimary() {

		owner.showSetupDialog(repository, config);
	}


	@Override
	protected void onSecondary() {

		owner.context.getTaskQueue()
				.execute(new SwitchOffAction(this, repository), new BaseOutputSource("Switch Off Git-Flow"));
	}

}
