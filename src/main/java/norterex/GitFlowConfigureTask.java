/*
 * Confirmation handler: on confirm it reads the config from the panel and queues a ConfigureAction
 * for the repository on the owner's task queue, with the output titled Configure Git-Flow.
 */
package norterex;

class GitFlowConfigureTask extends ConfirmOrDeclineAction {

	final GitFlowConfigPanel configHolder;
	final GitRepoSnapshot repository;
	final GitFlowAction owner;



	GitFlowConfigureTask(GitFlowAction container, GitFlowConfigPanel holder, GitRepoSnapshot model) {

		this.owner = container;
		this.configHolder = holder;
		this.repository = model;
	}


	@Override
	protected void onConfirmed() {

		// The config is read at confirm time, so it includes everything edited in the panel up to
		// then.
		GitFlowConfig gitFlow = configHolder.getConfig();

		owner.context.getTaskQueue().execute(new ConfigureAction(this, repository, gitFlow),
				new BaseOutputSource("Configure Git-Flow"));
	}
}
