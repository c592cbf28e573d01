package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the wrapped result in the EDT first and afterRun second, so afterRun sees the applied
 * update.
 */
class RunAfterEdtCallback implements OperationResult2
{
	final OperationResult2 delegate;
	final RunAfterEdtTask owner;

	RunAfterEdtCallback(RunAfterEdtTask owner, OperationResult2 delegate)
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
