/*
 * EDT result that runs the delegate's EDT work and then the owning task's after-run callback. If
 * the delegate throws, the callback does not run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RunAfterEdtCallback implements EdtResult
{
	final EdtResult delegate;
	final RunAfterEdtTask owner;

	RunAfterEdtCallback(RunAfterEdtTask owner, EdtResult delegate)
	{
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public void runInEdt(@NotNull DialogParent parent)
	{
		this.delegate.runInEdt(parent);
		this.owner.afterRun.run();
	}
}
