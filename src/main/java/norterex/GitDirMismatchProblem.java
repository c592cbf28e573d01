package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the core.worktree entry of the admin area does not point back to the
 * directory the admin area was found for.
 */
class GitDirMismatchProblem extends Problem {

  final UnixPath path;
  final File configuredWorktree;
  final RepositoryProblemReporterImpl reporter;

  GitDirMismatchProblem(RepositoryProblemReporterImpl reporter, UnixPath path, File configuredWorktree) {
    super(reporter.manager, null);
    this.reporter = reporter;
    this.path = path;
    this.configuredWorktree = configuredWorktree;
  }

  @Override
  public void describe(@NotNull final TextAttributes renderer) {
    RepositoryProblemManager.describeRepository(renderer, this.path, true);
    renderer.setLinkData("the core.worktree configuration of the .git-admin directory points to ");
    renderer.setLinkData(PathPrefixMap.toDisplayPath(this.configuredWorktree));
    renderer.setLinkData(", which is not the repository's working tree.");
  }
}
