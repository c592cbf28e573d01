/*
 * Runs one repository command as a CommandSource. run passes the repository, keys, the output's
 * mode and the monitor to the subclass's executeCommand and keeps the returned text. Afterwards it
 * always reports the repository and that result to the callback. An outdated-commits failure
 * becomes an asynchronous error dialog; any other NorteRexException propagates, and the callback
 * still fires first.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRepositoryCommand implements CommandSource {

	private final RepositoryRoot repository;
	private final CommandCallback3 callback;

	/**
	 * The text from the latest run; null until a run returns normally.
	 */
	private TextSource2 result;


	protected AbstractRepositoryCommand (
		@NotNull RepositoryRoot repository,
		@NotNull CommandCallback3 callback)
	{
		this.repository = repository;
		this.callback = callback;
	}


	@Override
	public EdtResult run (@NotNull Object keys, @NotNull OutputLineSink output, @NotNull PathChangeListener progress, @NotNull ProgressMonitor monitor, @NotNull CancelToken token)
		throws NorteRexException
	{
		// Cleared first so that a failed run reports null instead of the previous run's result.
		result = null;
		try {
			result = executeCommand(repository, keys, output.getOutputMode(), monitor);
		}
		catch (OutdatedCommitsException x) {
			Dialogs.showErrorAsync("Journal", "The command has been aborted because of outdated commits.",
				"The shown commits represented a different repository state than it is now. Try again after the next refresh.",
				false, callback.getContext());
		}
		finally {
			// Runs on success, on the handled exception and on any other exception, so the
			// callback hears of every run; result is null unless executeCommand returned.
			callback.onFinished(repository, result);
		}
		// No EdtResult is produced; callers get the outcome only through the callback or
		// getResult.
		return null;
	}


	@NotNull
	@Override
	public final Set getKeys ()
	{
		// The command's key set holds just the repository directory.
		return Collections.singleton(repository.getDirectory());
	}


	@Nullable
	protected abstract TextSource2 executeCommand (@NotNull RepositoryRoot repository, @NotNull Object keys, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor)
		throws NorteRexException;


	@Nullable
	public TextSource2 getResult ()
	{
		return result;
	}

}
