/*
 * Tracks the notifications raised for each repository directory and builds the shared pieces they
 * need. Reporters from createReporter call back into reportAdminAreaProblem and
 * reportSlowRenameDetection, which store each notification under its directory. unschedule and
 * unscheduleAll disable and forget those notifications when one repository or all repositories go
 * away. The per-file maps are written under the instance lock. Static helpers render the
 * repository lead-in, post hosting-provider hints, and rewrite core.worktree or the .git file with
 * relative paths.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;

public final class RepositoryProblemManager {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.project.ui");

  /**
   * Static set of provider names already suggested. Entries are only added, so each provider is
   * suggested at most once per process, across all managers and repositories.
   */
  private static final Set reportedHosts = new HashSet();

  final TaskQueue taskQueue;
  final EnvironmentFactory environmentFactory;
  final Scheduler scheduler;
  private final IdleTaskScheduler backgroundScheduler;
  /**
   * Every notification reported for a repository directory. One file can map to several, and
   * unschedule disables all of them.
   */
  final FileSet<File, Notification> notificationsByFile = FileSet.create();
  /**
   * Holds only the newest problem notification per directory; the reporter's reportProblems
   * removes and disables it.
   */
  final Map<File, Notification> problemsByFile = new HashMap<>();
  /**
   * A directory in this set gets no problem notification, not even a disabled one. The unschedule
   * methods clear its entries.
   */
  final Set<File> ignoredFiles = new HashSet<>();
  final ItemObserver observer;
  final NotificationGroup notificationGroup;
  private final CollectorProvider collectorProvider;
  final HostingProviders hostingProviders;
  final ActionHandler actionHandler;
  final DialogParent dialogParent;
  private final RefreshPerformanceChecker performanceChecker;
  final LicenseActivationChecker licenseActivationChecker;

  public RepositoryProblemManager(final TaskQueue taskQueue, final EnvironmentFactory environmentFactory, final Scheduler scheduler,
                                  final IdleTaskScheduler backgroundScheduler, @NotNull final ItemObserver observer, @NotNull final NotificationGroup notificationGroup,
                                  @NotNull final GitExecutableProvider2 gitExecutableProvider, @NotNull final CollectorProvider collectorProvider,
                                  @NotNull final HostingProviders hostingProviders, @NotNull final ActionHandler actionHandler,
                                  @NotNull final ReviewLicense reviewLicense, @NotNull final TrialState trialState,
                                  @NotNull final HttpProxySettings proxySettings, @NotNull final ProxyCredentials proxyCredentials,
                                  @NotNull final TaskContext taskContext, @NotNull final DialogParent dialogParent) {
    this.taskQueue = taskQueue;
    this.environmentFactory = environmentFactory;
    this.scheduler = scheduler;
    this.backgroundScheduler = backgroundScheduler;
    this.observer = observer;
    this.notificationGroup = notificationGroup;
    this.collectorProvider = collectorProvider;
    this.hostingProviders = hostingProviders;
    this.actionHandler = actionHandler;
    this.dialogParent = dialogParent;
    performanceChecker = new RefreshPerformanceChecker(gitExecutableProvider, observer);
    licenseActivationChecker = new LicenseActivationChecker(reviewLicense, trialState, proxySettings, proxyCredentials, taskContext);
  }

  /**
   * Each call returns a new reporter whose only state is this manager.
   */
  @NotNull
  public ProblemReporter createReporter() {
    return new RepositoryProblemReporterImpl(this);
  }

  public void scheduleRootTasks(GitRepoSnapshot repository, final UnixPath repositoryPath) {
    // Repositories not in VALID mode get no loose-object or refresh-performance checks.
    if (repository.getMode() != ValidityStatus.VALID) {
      return;
    }
    log.info("Scheduling root-related tasks for " + repository.getDirectory() + ".");
    final File repositoryFile = repository.getDirectory();
    PerFileListener onchaingCallback = new PerFileListener(this, repositoryFile);
    LooseObjectChecker.checkRepository(repository, repositoryPath, taskQueue, backgroundScheduler, onchaingCallback, notificationGroup, environmentFactory, collectorProvider);
    performanceChecker.check(repositoryFile);
  }

  public void unschedule(File repositoryFile) {
    log.info("Unscheduling root-related tasks for " + repositoryFile + ".");
    // Locks this manager, the same monitor reportRepositoryProblem holds while storing
    // notifications.
    synchronized (this) {
      for (final Notification notification : this.notificationsByFile.get(repositoryFile)) {
        notification.setSelectable(false);
      }
      this.notificationsByFile.removeAll(repositoryFile);
      this.problemsByFile.remove(repositoryFile);
      this.ignoredFiles.remove(repositoryFile);
    }
  }

  public void unscheduleAll() {
    synchronized (this) {
      // Iterates over a copy of the key set because removeAll changes the map during the loop.
      for (final File repositoryFile : new HashSet<>(this.notificationsByFile.keySet())) {
        for (final Notification notification : this.notificationsByFile.get(repositoryFile)) {
          notification.setSelectable(false);
        }
        this.notificationsByFile.removeAll(repositoryFile);
      }
      this.problemsByFile.clear();
      this.ignoredFiles.clear();
    }
  }

  /**
   * Picks the title by whether the path is the root repository or a submodule. For example, a
   * submodule at "lib/a b" is quoted with a non-breaking space in place of the space. The
   * notification is then stored through reportRepositoryProblem.
   */
  void reportAdminAreaProblem(final File repository, final UnixPath repositoryPath, final Severity2 severity, final boolean intro, final Problem problemDetail) {
    final String title;
    if (repositoryPath.isRoot()) {
      title = "The repository has an error-prone admin area configuration.";
    } else {
      title = "The submodule at '" + formatPath(repositoryPath) + "' has an error-prone admin area configuration.";
    }

    reportRepositoryProblem(repository, severity, intro, title, problemDetail);
  }

  void reportSlowRenameDetection(File repository, UnixPath repositoryPath, Severity2 severity, boolean intro, String problemAndCandidates) {
    String title = "Slow Rename Detection";
    reportRepositoryProblem(repository, severity, intro, title, new MessageProblem(this, repositoryPath, problemAndCandidates));
  }

  /**
   * The key depends only on the normalized directory, so repeated reports for one repository share
   * a key. problemsByFile keeps only the newest notification, while notificationsByFile collects
   * all of them.
   */
  private void reportRepositoryProblem(File repository, Severity2 severity, boolean intro, String title, Problem problemDetail) {
    String key = "repository-model-problem-" + PathUtils2.normalizedPath(repository, false);

    if (this.ignoredFiles.contains(repository)) {
      return;
    }

    Notification notification = new DelegatingNotice(this, key, null, title, severity, notificationGroup, true, observer, problemDetail, intro, repository);

    synchronized (this) {
      this.notificationsByFile.put(repository, notification);
      this.problemsByFile.put(repository, notification);
    }

    // Called after the lock is released.
    notification.refreshEnabled();
  }

  /**
   * Writes the lead-in fragment. intro selects "For the ..." over "The ...", and a submodule adds
   * " at " and its path in bold. The output ends with a space so callers can append their
   * sentence, e.g. "For the submodule at lib/x " then "the .git-admin directory ...".
   */
  static void describeRepository(@NotNull final TextAttributes renderer, @NotNull final UnixPath repositoryPath, final boolean intro) {
    if (intro) {
      if (repositoryPath.isRoot()) {
        renderer.setLinkData("For the repository");
      } else {
        renderer.setLinkData("For the submodule");
      }
    } else {
      if (repositoryPath.isRoot()) {
        renderer.setLinkData("The repository");
      } else {
        renderer.setLinkData("The submodule");
      }
    }
    if (!repositoryPath.isRoot()) {
      renderer.setLinkData(" at ");
      renderer.setBold(true);
      renderer.setLinkData(formatPath(repositoryPath));
      renderer.setBold(false);
    }
    renderer.setLinkData(" ");
  }

  private static String formatPath(final UnixPath repositoryPath) {
    // Spaces become non-breaking spaces, so a rendered path stays unbroken when the text wraps.
    return PathUtils2.toRelativeString(repositoryPath).replace(' ', '\u00a0');
  }

  /**
   * Suggests configuring a hosting integration when a remote URL matches an enabled provider that
   * has no saved settings and has not been suggested before. The provider list is filtered once,
   * before the remote loop. Because that list is not updated when a provider matches, one that
   * matches two remotes of the same repository posts a notification for each.
   */
  static void reportHostingProviderHints(@NotNull GitRepoSnapshot repository, @NotNull ItemObserver itemObserver, @NotNull NotificationGroup notificationGroup,
                                         @NotNull HostingProviders hostingProviders, @NotNull ActionHandler actionHandler, @NotNull DialogParent dialogParent) {
    Set<String> configuredProviders = new HashSet<>();

    for (Configuration config : hostingProviders.getSettings()) {
      configuredProviders.add(config.getName());
    }

    Set<RevisionOperations> unconfiguredProviders = new HashSet<>();

    for (RevisionOperations provider : HostingProviders.getEnabledProviders()) {
      String providerName = provider.getName();
      // A provider counts as configured by name equality with a saved setting.
      if (!configuredProviders.contains(providerName) && !reportedHosts.contains(providerName)) {
        unconfiguredProviders.add(provider);
      }
    }

    for (RemoteRef remoteName : repository.getState().getRemotes()) {
      for (RevisionOperations provider : unconfiguredProviders) {
        String providerName = provider.getName();
        String remoteUrl = remoteName.getUrl().asString();
        if (provider.isApplicable(RemoteLocation.parse(remoteUrl))) {
          reportedHosts.add(providerName);
          String key = "hosting-provider-could-be-configured-" + provider.getName();
          new HostingConfigNotice(
              key,
              null,
              "" + provider.getLabel(false) + "-integration is not yet configured.",
              Severity2.INFO,
              notificationGroup,
              true,
              itemObserver,
              provider,
              actionHandler,
              dialogParent).refreshEnabled();
        }
      }
    }
  }

  @SneakyThrows
  static void repairWorktreeConfig(final File workTree, final Scheduler scheduler) {
    final File adminArea = GitRepositoryHandle.findAdminDir(workTree);
    final StoredConfig config = GitRepositoryHandle.getRepositoryConfig(workTree, scheduler.createClientEnvironmentGlobals().getGitExecutable().getFs());
    final String worktree = config.getString("core", null, "worktree");
    if (worktree == null) {
      throw new IOException("core.worktree not set.");
    }
    // Only a leading "../" counts as already relative; any other value is resolved against the
    // admin directory and rewritten.
    if (worktree.startsWith("../")) {
      throw new IOException("core.worktree is already relative.");
    }
    final File resolved = GitRepositoryHandle.resolveFile(adminArea, worktree);
    final String relative = FileUtils2.relativePath(adminArea, resolved);
    // A null from relativePath means the two locations have no relative path between them.
    if (relative == null) {
      throw new IOException("Can't create relative path from '" + resolved + "' to '" + workTree + "'");
    }
    config.setString("core", null, "worktree", relative);
    config.save();
  }

  /**
   * Rewrites the existing file named by GIT_DIR_NAME in workTree so it points at the admin
   * directory with a relative "gitdir: " line. A missing file, or a directory with that name,
   * raises IOException instead of creating anything.
   */
  private static void writeGitDirFile(final File workTree) throws IOException {
    final File adminArea = GitRepositoryHandle.findAdminDir(workTree);
    final File gitDirFileFile = new File(workTree, GitRepositoryHandle.GIT_DIR_NAME.getName());
    if (!gitDirFileFile.isFile()) {
      throw new IOException("'" + gitDirFileFile + "' is not file.");
    }
    final String relative = FileUtils2.relativePath(workTree, adminArea);
    if (relative == null) {
      throw new IOException("Can't create relative path from '" + workTree + "' to '" + adminArea + "'");
    }
    // Written as UTF-8 with no trailing newline. FileOutputStream replaces the file's existing
    // content.
    final String content = "gitdir: " + relative;
    try (FileOutputStream fileOutputStream = new FileOutputStream(gitDirFileFile)) {
      fileOutputStream.write(content.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Package-level entry to the private writer, with the same behaviour.
   */
  static void writeGitDir(final File workTree) throws IOException {
    writeGitDirFile(workTree);
  }
}
