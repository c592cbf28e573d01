/*
 * Confirmation action for the wrap-around prompt: on confirmation it runs the given task, which
 * selects the wrapped match.
 */
package norterex;

class RunnableJob extends ConfirmOrDeclineAction {
	final Runnable task;
	final TextSearcher searcher;

	RunnableJob(TextSearcher searcher, Runnable runnable) {
		super();
		this.searcher = searcher;
		this.task = runnable;
	}

	@Override
	protected void onConfirmed(){
		task.run();
	}
}
