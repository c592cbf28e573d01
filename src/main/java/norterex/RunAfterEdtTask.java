/*
 * Command that has the log controller prepare its file view with the reverse flag. It wraps the
 * result so the after-run callback follows its EDT work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RunAfterEdtTask extends AbstractCommand2
{
	final boolean reverse;
	final Runnable afterRun;
	final LogPanel2 logController;

	RunAfterEdtTask(LogPanel2 logController, boolean reverse, Runnable afterRun)
	{
		this.logController = logController;
		this.reverse = reverse;
		this.afterRun = afterRun;
	}

	@Override
	protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException
	{
		// The controller's result is passed through unchanged; the wrapper only adds the after-run
		// step.
		EdtResult update = this.logController.prepareFileView(this.reverse);

		return new RunAfterEdtCallback
			(this, update);
	}
}
