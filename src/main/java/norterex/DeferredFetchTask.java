/*
 * Defers an update start: when the scheduled task runs, it passes a call to the listener's task
 * context that invokes startUpdate with the signature flag, proxy credentials, reporter and dialog
 * parent captured at construction. runTask copies the fields into locals before building the
 * lambda, and the null checks on the credentials and the reporter run only when the context
 * executes that lambda, not when the task is created or scheduled.
 */
package norterex;

class DeferredFetchTask extends ReschedulableTask
{
	final boolean verifySignature;
	final ProxyCredentials requestOptions;
	final UpdateReporter progress;
	final DialogParent dialogParent;
	final UpdateCallbacks listener;

	DeferredFetchTask(UpdateCallbacks listener, long timeToRun, boolean enabled, boolean verifySignature, ProxyCredentials requestOptions, UpdateReporter progress, DialogParent config)
	{
		super(timeToRun, enabled);
		this.listener = listener;
		this.verifySignature = verifySignature;
		this.requestOptions = requestOptions;
		this.progress = progress;
		this.dialogParent = config;
	}

	protected void runTask()
	{
		TaskContext context = listener.taskContext;
		boolean verifySignature = this.verifySignature;
		ProxyCredentials requestOptions = this.requestOptions;
		UpdateReporter progress = this.progress;
		DialogParent config = this.dialogParent;
		context.execute(() ->
		{
			if (requestOptions == null)
			{
				throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
			}
			if (progress == null)
			{
				throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
			}
			listener.startUpdate(false, verifySignature, requestOptions, progress, config);
		});
	}
}
