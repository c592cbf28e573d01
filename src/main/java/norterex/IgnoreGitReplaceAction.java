/*
 * Queued command that turns off the git-replace warning for one repository. It writes a setting to
 * that repository's configuration and then makes the notification no longer selectable.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class IgnoreGitReplaceAction extends AbstractCommand2 {

  final Notification problem;
  final GitReplaceProblem owner;

  IgnoreGitReplaceAction(GitReplaceProblem owner, Notification problem) {
    this.owner = owner;
    this.problem = problem;
  }

  @Override
  protected EdtResult execute(@NotNull final ProgressMonitor monitor, @NotNull final CancelToken cancelToken) throws NorteRexException {
    // The client environment is opened only to get the Git executable's file system.
    // Try-with-resources closes it after the config is saved.
    try (ClientEnvironment environment = this.owner.reporter.manager.environmentFactory.createClientEnvironment(new DirectoryRepository(this.owner.repositoryFile))) {
      final File repositoryFile = this.owner.repositoryFile;
      final GitExecutable gitExecutable = environment.getGitCommand();
      final NorteRexConfig config = NorteRexConfig.open(repositoryFile, gitExecutable.getFs());
      config.setWarning("git-replace", false);
      config.save();
    }
    // Reached only if save returns without throwing, so a failed write leaves the notification
    // selectable.
    this.problem.setSelectable(false);
    return null;
  }
}
