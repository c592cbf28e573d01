/*
 * Runs periodic background polling and fetching of the client's repositories. start checks its
 * arguments, builds an instance whose constructor schedules a repeating BackgroundPollTask and
 * registers a dictionary listener, then calls poll once. Each poll picks repositories by favorite
 * and visibility status and by how long ago they were last polled or fetched. It polls them
 * through pollRepositories and passes on to fetchRepositories only the fetch candidates whose poll
 * ended staged. The pollTimesStale flag, always accessed under synchronized(this), is shared
 * between the listener and poll so that the next pass ignores the recorded times.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;

public class BackgroundFetcher
{
	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.repository.backgroundFetch");
	/**
	 * Poll interval in seconds, default 300; poll multiplies it by 1000 before comparing it with
	 * millisecond timestamps.
	 */
	private static final IntProperty pollDelayProperty = new BackgroundPollDelay();
	private final ClientContext clientContext;
	private final FileActions fileActions;
	private final PrioritizedEnvironmentFactory environmentFactory;
	private final OperationTracker operationTracker;
	private final Scheduler scheduler;
	private final ItemObserver itemObserver;
	private final RepositoryFlags settings;
	/**
	 * Wall-clock time when the constructor ran; fetches are held back until
	 * BackgroundFetch.getInitialDelayMillis() has passed since then.
	 */
	private final long lastStartMillis;
	/**
	 * Shared by both loops: while it reports running, pollRepositories and fetchRepositories stop,
	 * and pollRepositories counts its own commands through adjustPendingCommands.
	 */
	private final GitBackgroundTask fetchGuard;
	/**
	 * Set by the dictionary listener, then read and cleared in poll; when true, the next pass
	 * treats every last poll and fetch time as 0, so every time-based delay check passes.
	 */
	private boolean pollTimesStale;

	/**
	 * Validates all nine arguments and reports the zero-based position of the first null one. It
	 * then creates the fetcher and runs one poll at once on the caller's thread; afterwards the
	 * instance stays reachable only through its scheduled task and the dictionary listener.
	 */
	public static void start(@NotNull ClientContext clientContext, @NotNull FileActions fileActions, @NotNull RepositoryFlags settings, @NotNull EncryptedDictionary dictionary, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull OperationTracker operationTracker, @NotNull Scheduler scheduler, @NotNull ItemObserver itemObserver, @NotNull TaskContext taskContext)
	{
		if (clientContext == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"0"
			}));
		if (fileActions == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"1"
			}));
		if (settings == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"2"
			}));
		if (dictionary == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"3"
			}));
		if (environmentFactory == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"4"
			}));
		if (operationTracker == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"5"
			}));
		if (scheduler == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"6"
			}));
		if (itemObserver == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"7"
			}));
		if (taskContext == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"8"
			}));
		new BackgroundFetcher(clientContext, fileActions, environmentFactory, operationTracker, scheduler, itemObserver, settings, dictionary, taskContext).poll();
	}

	/**
	 * The dictionary is used only to register the listener. These null checks number arguments by
	 * this constructor's own order, so settings is position 6 here but 2 in start.
	 */
	private BackgroundFetcher(@NotNull ClientContext clientContext, @NotNull FileActions fileActions, @NotNull PrioritizedEnvironmentFactory environmentFactory, @NotNull OperationTracker operationTracker, @NotNull Scheduler scheduler, @NotNull ItemObserver itemObserver, @NotNull RepositoryFlags settings, @NotNull EncryptedDictionary dictionary, @NotNull TaskContext taskContext)
	{
		if (clientContext == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"0"
			}));
		if (fileActions == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"1"
			}));
		if (environmentFactory == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"2"
			}));
		if (operationTracker == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"3"
			}));
		if (scheduler == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"4"
			}));
		if (itemObserver == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"5"
			}));
		if (settings == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"6"
			}));
		if (dictionary == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"7"
			}));
		if (taskContext == null)
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]
			{
				"8"
			}));

		this.clientContext = clientContext;
		this.fileActions = fileActions;
		this.environmentFactory = environmentFactory;
		this.operationTracker = operationTracker;
		this.scheduler = scheduler;

		this.itemObserver = itemObserver;
		this.settings = settings;

		fetchGuard = new GitBackgroundTask("Background fetch");
		// Repeating task created with a 10000 ms delay; each run hands poll to taskContext.
		BackgroundPollTask poller = new BackgroundPollTask(this, 10000L, true, taskContext);

		poller.reschedule();

		lastStartMillis = System.currentTimeMillis();

		// Any dictionary change marks the stored times stale for the next poll pass.
		dictionary.addListener(() ->
		{
			synchronized (this)
			{
				pollTimesStale = true;
			}
		});
	}

	final void poll()
	{
		// Polling is gated on isDirty, and fetching additionally on isLocked; both loops read
		// these flags again before each repository, so a change takes effect mid-pass.
		boolean pollEnabled = settings.isDirty();
		boolean fetchEnabled = settings.isLocked();

		if (!pollEnabled)
		{
			LOG.debug("disabled");

			return;
		}

		// A non-null reason skips the pass without calling finishBackground, which only the
		// finally block below reaches.
		String busyReason = operationTracker.describeBusy();

		if (busyReason != null)
		{
			LOG.debug("semaphore: " + busyReason);

			return;
		}

		try
		{
			long currentTimeMillis = System.currentTimeMillis();
			List pollRepos = new ArrayList();
			List fetchRepos = new ArrayList();
			Set<Repository> favorites = BackgroundRefresher.favoriteRepositories(clientContext, itemObserver);

			// Repositories are visited in NodeComparator order, so the poll and fetch lists keep
			// that order.
			for (Repository repository : (List<Repository>) CollectionUtils.sortedCopy(clientContext.getRepositories(), NodeComparator.INSTANCE))
			{
				if (!(repository.isValid()))
					continue;

				boolean isFavorite = favorites.contains(repository);
				FileStatus4 status = Assertions.checkNotNull(fileActions.getStatus(repository.getDirectory(), true));
				long lastRemotePoll;
				long lastRemoteFetch;

				synchronized (this)
				{
					lastRemotePoll = pollTimesStale ? 0L: status.getCheckedAt();
					lastRemoteFetch = pollTimesStale ? 0L: status.getAccessedAt();
				}

				if (LOG.isDebugEnabled())
				{
					LOG.debug("Repository: " + (isFavorite ? "*" : " ") + repository);
					LOG.debug("Last remote poll: " + new Date(lastRemotePoll));
					LOG.debug("Last remote fetch: " + new Date(lastRemoteFetch));
				}

				// Only favorite, non-visible repositories are fetch candidates, and only after the
				// initial delay and once the last fetch is older than the fetch delay. A fetch
				// candidate is also polled so its result can be checked. With the default 300 s
				// poll delay, a visible repository last polled 400000 ms ago passes the else
				// branch since 400000 > 300000; one polled 200000 ms ago is skipped.
				if (isFavorite && !(repository.isVisible()) && (fetchEnabled) && (lastStartMillis + BackgroundFetch.getInitialDelayMillis() <= currentTimeMillis) && (lastRemoteFetch + BackgroundFetch.getDelayMillis() < currentTimeMillis))
				{
					fetchRepos.add(repository.getDirectory());
					pollRepos.add(repository.getDirectory());
				}
				else if (((repository.isVisible()) || (isFavorite)) && (lastRemotePoll + pollDelayProperty.getValue() * 1000 < currentTimeMillis))
				{
					pollRepos.add(repository.getDirectory());
				}
			}

			// Cleared after the scan, so the zeroed times apply to one pass.
			synchronized (this)
			{
				pollTimesStale = false;
			}

			Set pollSucceeded = new HashSet();

			if (pollRepos.size() > 0)
			{
				LOG.info("Running background poll: " + pollRepos);

				// A false result means polling stopped early because the tracker was busy, polling
				// was off or the guard was running. Fetching is then skipped entirely, though
				// finishBackground still runs.
				if (!(pollRepositories(pollRepos, pollSucceeded)))
					return;
			}

			// Drops fetch candidates whose poll did not end staged, calling revert on each before
			// removal; the explicit iterator allows removal while looping.
			for (Iterator iterator = fetchRepos.iterator(); iterator.hasNext();)
			{
				File file = (File) iterator.next();

				if (!(pollSucceeded.contains(file)))
				{
					fileActions.revert(file);
					iterator.remove();
				}
			}

			if (fetchRepos.size() > 0)
			{
				LOG.info("Running background fetch: " + fetchRepos);
				fetchRepositories(fetchRepos);
			}
		}
		finally
		{
			operationTracker.finishBackground();
		}
	}

	/**
	 * Polls each directory in turn and adds to the set those whose status is staged afterwards. It
	 * returns false as soon as the tracker is busy, polling is off or the guard is running,
	 * leaving later directories unpolled; it returns true when the loop finishes.
	 */
	private boolean pollRepositories(Collection collection, Set set)
	{
		for (File file : (Collection<File>) collection)
		{
			if (operationTracker.isBusy())
				return false;

			if (!(settings.isDirty()))
				return false;

			if (fetchGuard.isRunning())
				return false;

			// unstage(file, true) is paired with unstage(file, false) in the outer finally, and
			// the pending-command count is raised and lowered the same way, so both are undone
			// even when an update throws.
			fileActions.unstage(file, true);
			fetchGuard.adjustPendingCommands(true);

			try
			{
				try
				{
					ClientConfig config = scheduler.createClientEnvironmentGlobals();
					ClientEnvironmentCache commandEnvironment = ClientEnvironmentCache.of(environmentFactory, config);

					// Local state is updated before remote state, both using one shared
					// environment cache and the guard's state.
					RepositoryStateUpdater.updateFromEnvironment(file, commandEnvironment, fileActions, fetchGuard.getState());
					RepositoryStateUpdater.updateRemoteState(file, commandEnvironment, config, fileActions, fetchGuard.getState());
					FileStatus4 status = Assertions.checkNotNull(fileActions.getStatus(file, false));

					if (status.isStaged())
						set.add(file);
				}
				catch (NorteRexException ex)
				{
					// A failed update is logged with its stack trace and the file is left out of
					// the set, but the loop continues.
					LOG.error(ex.getMessage(), ex);
				}
				finally
				{
					// untrack runs before the outer finally, whether or not the update succeeded.
					fileActions.untrack(file);
				}
			}
			finally
			{
				fetchGuard.adjustPendingCommands(false);
				fileActions.unstage(file, false);
			}
		}

		return true;
	}

	/**
	 * Fetches each directory, then refreshes its state from a new environment. It stops at the
	 * first directory where the tracker is busy, either setting is off or the guard is running.
	 */
	private void fetchRepositories(Collection collection)
	{
		for (File file : (Collection<File>) collection)
		{
			if (operationTracker.isBusy())
				return;

			boolean pollEnabled = settings.isDirty();
			boolean fetchEnabled = settings.isLocked();

			if ((!(pollEnabled)) || (!(fetchEnabled)))
				return;

			if (fetchGuard.isRunning())
				return;

			fileActions.unstage(file, true);

			try
			{
				// Each directory's fetch gets its own environment cache built from freshly created
				// globals.
				BackgroundFetch.fetchRepository(new DirectoryRepository(file), true, true, ClientEnvironmentCache.of(environmentFactory, scheduler.createClientEnvironmentGlobals()), fileActions, CommandListener.logging);

				try
				{
					// The environment created here is closed in the finally below. If the update
					// threw, a failure from close is attached as suppressed so the first exception
					// stays primary.
					ClientEnvironment environment = environmentFactory.createClientEnvironment(new DirectoryRepository(file));
					Throwable throwable = null;

					try
					{
						RepositoryStateUpdater.updateFromEnvironment(file, ClientEnvironmentCache.forEnvironment(environment), fileActions, fetchGuard.getState());
					}
					catch (Throwable primaryException)
					{
						throwable = primaryException;

						throw primaryException;
					}
					finally
					{
						if (environment != null)
							if (throwable != null)
							{
								try
								{
									environment.close();
								}
								catch (Throwable suppressed)
								{
									throwable.addSuppressed(suppressed);
								}
							}
							else
								environment.close();
					}
				}
				finally
				{
					// revert runs whether or not the state update succeeded.
					fileActions.revert(file);
				}

			}
			catch (NorteRexException ex)
			{
				// Only NorteRexException is caught; it is logged without a stack trace and the
				// loop moves on. Other exceptions leave the method after unstage(file, false)
				// runs.
				LOG.error("Failed to update repository tracking state for " + file + ": " + ex.getMessage());
			}
			finally
			{
				fileActions.unstage(file, false);
			}
		}
	}

}
