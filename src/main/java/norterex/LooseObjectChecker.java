package norterex;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.miratra.q.core.prop.IntProperty;
import org.jetbrains.annotations.NotNull;

/**
 * Checks a Git repository for the amount of loose object and triggers
 * a non-intrusive notification for the user, should that amount exceed
 * a certain threshold, suggesting to run the Git garbage collector.
 */
public final class LooseObjectChecker {

  /**
   * Guarded by the LooseObjectChecker class lock here; GcNotificationTask removes entries
   * without that lock, so the map itself is synchronized.
   */
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.database");
  private static final Map<File, GcNotificationTask> runningChecks = Collections.synchronizedMap(new HashMap<>());
  private static final IntProperty looseObjectLimit = new MaxLooseObjectsProperty();

  /**
   * Kicks off a possible check for loose objects and triggers
   * a non-intrusive notification, if that limit is reached or exceeded.
   *
   * @param repository The repository to execute the check on.
   * @param repo The path to the repository.
   * @param queue The task queue to put the notification onto, in case the
   *              repository is now in need for the garbage collector.
   * @param scheduler The scheduler which is used by {@link NotificationBackgroundTask}.
   * @param observer The observer which is used by {@link NotificationBackgroundTask}.
   * @param notification The notification which would be used by {@link NotificationBackgroundTask}.
   * @param factory Creates the environment used to count the loose objects.
   * @param provider Provides the GC settings and the collector for the repository.
   */
  public static void checkRepository(@NotNull GitRepoSnapshot repository,
                                     @NotNull final UnixPath repo,
                                     @NotNull final TaskQueue queue,
                                     @NotNull final TaskScheduler2 scheduler,
                                     @NotNull final ItemObserver observer,
                                     @NotNull final NotificationGroup notification,
                                     @NotNull final EnvironmentFactory factory,
                                     @NotNull final CollectorProvider provider) {
    // Zero interval days disables both the check and the notification.
    final GcSettings options = provider.getOptions();
    final int dayInterval = options.getGcIntervalDays();
    if (dayInterval == 0) {
      return;
    }

    final Collector collector = provider.createCollector(repository);
    final Date lastCollection = collector.getTimestamp();
    final Date now = new Date();
    // Skips the check until the interval has fully elapsed; for example a 7 day interval adds 7 *
    // 86,400,000 = 604,800,000 ms. The long literal keeps the multiplication from overflowing int.
    // A missing timestamp always proceeds.
    if (lastCollection != null && !now.after(new Date(lastCollection.getTime() + dayInterval * 86_400_000L))) {
      return;
    }

    final File repoDir = repository.getDirectory();
    LooseObjectChecker.LOG.info("Checking " + repoDir + " for loose objects.");

    final int objects;

    try (final ClientEnvironment env = factory.createClientEnvironment(repository)) {
      final GitExecutable command = env.getGitCommand();
      // Without a ready Git command, or for a non-bare environment, the method returns early
      // without updating the collector.
      if (!command.isAvailable()) {
        return;
      }

      if (!env.isValidRepository()) {
        return;
      }

      try {
        if (false) throw (GitException) null;
        final GitSvnRepository norteRexRepo = env.getSvnRepository();
        if (norteRexRepo.hasSvnRemoteHead() && norteRexRepo.getMetadata().getDetachedState() == DetachedCheckoutState.DETACHED_FETCH) {
          LOG.info("Repository " + repoDir + " is in detached fetch state; skipping cleanup.");
          return;
        }

        // Both exception types are logged and end the check without updating the collector or
        // notifying.
        objects = countLooseObjects(env);
      } catch (NorteRexException | GitException e) {
        LOG.error(e.getMessage(), e);
        return;
      }
    }

    // Below the limit the collector is called, postponing the next check by a full interval.
    if (objects < looseObjectLimit.getValue()) {
      collector.collect();
      return;
    }

    // Check and insert share the class lock so two concurrent checks cannot both schedule a task
    // for the same directory.
    synchronized (LooseObjectChecker.class) {
      if (runningChecks.get(repoDir) != null) {
        return;
      }

      final GcNotificationTask task =
        new GcNotificationTask(repository, repo, collector, options, queue, scheduler, observer, notification, runningChecks);

      runningChecks.put(repoDir, task);
      task.schedule();
    }
  }

  // Counts the repository's loose objects with the Git command.
  private static int countLooseObjects(final ClientEnvironment env) {
    final CountObjectsCommand resetCommand = env.getCountObjectsCommand();
    return resetCommand.countObjects(new CommandLogger()).getCount();
  }
}
