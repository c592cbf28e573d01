/*
 * Turns each detected repository condition into a notification owned by a
 * RepositoryProblemManager. Admin-area conditions go through reportAdminAreaProblem, each with a
 * severity and a problem object that renders the detail text. Slow rename and scan conditions go
 * through reportSlowRenameDetection with a fixed message, and the SVN and git-replace cases build
 * their notifications directly. reportProblems withdraws the directory's last problem notification
 * and posts hosting hints, and finishCheck passes the snapshot to the license checker.
 */
package norterex;

import java.io.File;

class RepositoryProblemReporterImpl implements ProblemReporter {

  /**
   * Problem objects reach the task queue, environment factory and notification group through this
   * field.
   */
  final RepositoryProblemManager manager;

  RepositoryProblemReporterImpl(RepositoryProblemManager manager) {
    this.manager = manager;
  }

  @Override
  public void reportWorktreeMismatch(final File repository, final File adminArea, final UnixPath repositoryPath) {
    // Worktree mismatch, nested worktree and gitdir mismatch are reported as errors; the other
    // admin-area cases are warnings.
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.ERROR, false, new AdminAreaProblem(this, repositoryPath, adminArea));
  }

  @Override
  public void reportNestedWorktree(final File repository, final File adminArea, final File nestedWorktree, final UnixPath repositoryPath) {
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.ERROR, false, new NestedWorktreeProblem(this, repositoryPath, nestedWorktree, adminArea));
  }

  @Override
  public void reportGitDirMismatch(final File repository, final File adminArea, final UnixPath repositoryPath) {
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.ERROR, false, new GitDirMismatchProblem(this, repositoryPath, adminArea));
  }

  @Override
  public void reportGitFileProblem(final File repository, final UnixPath repositoryPath, final boolean repair, final boolean relative) {
    final String action = "convert";
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.WARNING, false, new GitFileProblem(this, repositoryPath, relative, repair, repository));
  }

  @Override
  public void reportAutoCrlfProblem(final File repository, final UnixPath repositoryPath) {
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.WARNING, false, new AutoCrlfProblem(this, repositoryPath, repository));
  }

  @Override
  public void reportMultipleWorkTrees(final File repository, final UnixPath repositoryPath) {
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.WARNING, false, new MultipleRemotesProblem(this, repositoryPath));
  }

  @Override
  public void reportEmptyIndex(final File repository, final UnixPath repositoryPath) {
    // Empty index and encoding mismatch pass intro as true to the notification, unlike the other
    // admin-area reports.
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.WARNING, true, new LossyCloneProblem(this, repositoryPath));
  }

  @Override
  public void reportEncodingMismatch(final File repository, final UnixPath repositoryPath) {
    manager.reportAdminAreaProblem(repository, repositoryPath, Severity2.WARNING, true, new EncodingProblem(this, repositoryPath));
  }

  /**
   * This notification is not put into the manager's maps, so unschedule does not disable it and
   * ignoredFiles does not block it.
   */
  @Override
  public void reportSvnCompatibility(final File repositoryPath, final UnixPath repositoryFile) {
    final String key = "repository-svn-git-svn-" + PathUtils2.normalizedPath(repositoryPath, false);
    final String title = "The SVN integration will only work with limited functionality.";
    new SvnCompatProblem(this, key, null, title, Severity2.WARNING, manager.notificationGroup, true, manager.observer, repositoryFile, repositoryPath).refreshEnabled();
  }

  /**
   * The three slow-rename reports differ only in message text; all are warnings titled "Slow
   * Rename Detection".
   */
  @Override
  public void reportRenameStorm(final File repository, final UnixPath repositoryPath) {
    manager.reportSlowRenameDetection(repository, repositoryPath, Severity2.WARNING, false,
        "rename detection takes a long time because of many untracked files. If possible, try to ignore these files. Otherwise, you may want to disable rename detection for untracked and missing files in the Preferences, section Refresh.");
  }

  @Override
  public void reportSlowRename(final File repository, final UnixPath repositoryPath) {
    manager.reportSlowRenameDetection(repository, repositoryPath, Severity2.WARNING, false,
        "rename detection for untracked/missing files takes a long time. You may either want to disable rename detection for untracked and missing files or this warning in the Preferences, section Refresh.");
  }

  @Override
  public void reportSlowScan(final File repository, final UnixPath repositoryPath) {
    manager.reportSlowRenameDetection(repository, repositoryPath, Severity2.WARNING, false,
        "rename detection takes a long time. You may either want to disable rename detection or this warning in the Preferences, section Refresh.");
  }

  /**
   * Also kept out of the manager's maps, so neither unschedule nor reportProblems withdraws it;
   * the user silences it through its ignore link.
   */
  @Override
  public void reportReplaceRefs(final File exe, final UnixPath repositoryPath) {
    final String key = "repository-git-replace-" + PathUtils2.normalizedPath(exe, false);
    final String title = "git-replace is not supported";
    new GitReplaceProblem(this, key, null, title, Severity2.WARNING, manager.notificationGroup, true, manager.observer, repositoryPath, exe).refreshEnabled();
  }

  @Override
  public void reportProblems(final GitRepoSnapshot repository) {
    final File repositoryFile = repository.getDirectory();
    // Withdraws only the newest problem notification for the directory. Older ones in
    // notificationsByFile stay selectable until unschedule.
    final Notification notification = manager.problemsByFile.remove(repositoryFile);
    if (notification != null) {
      notification.setSelectable(false);
    }
    // Runs on every call, but the static reportedHosts limits each provider to one suggestion per
    // process.
    RepositoryProblemManager.reportHostingProviderHints(repository, manager.observer, manager.notificationGroup, manager.hostingProviders, manager.actionHandler, manager.dialogParent);
  }

  @Override
  public void finishCheck(GitRepoSnapshot repo) {
    // The hourly limit and dialog flag inside the checker are static, so they are shared by all
    // repositories.
    manager.licenseActivationChecker.check(repo);
  }
}
