package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Thread whose work is done in {@link #execute()}; a checked exception thrown there reaches the
 * thread's uncaught-exception handler unchanged, like an unchecked one.
 */
public abstract class NamedThread extends Thread {

	protected NamedThread() {
		super();
		setName(getClass().getSimpleName() + "-" + getId());
	}

	protected NamedThread(@NotNull String name) {
		super(name);
	}

	/**
	 * The work of this thread, run once by {@link #run()}.
	 */
	protected abstract void execute() throws Exception;

	@Override
	public final void run() {
		try {
			execute();
		}
		catch (RuntimeException | Error e) {
			throw e;
		}
		catch (Exception e) {
			getUncaughtExceptionHandler().uncaughtException(this, e);
		}
	}
}
