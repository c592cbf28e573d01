package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the working tree of a nested repository lies outside of the top-most
 * repository whose admin area holds it.
 */
class NestedWorktreeProblem extends Problem {

  final UnixPath path;
  final File worktree;
  final File adminArea;
  final RepositoryProblemReporterImpl reporter;

  NestedWorktreeProblem(RepositoryProblemReporterImpl reporter, UnixPath path, File worktree, File adminArea) {
    super(reporter.manager, null);
    this.reporter = reporter;
    this.path = path;
    this.worktree = worktree;
    this.adminArea = adminArea;
  }

  @Override
  public void describe(@NotNull final TextAttributes renderer) {
    RepositoryProblemManager.describeRepository(renderer, this.path, true);
    renderer.setLinkData("the working tree ");
    renderer.setLinkData(PathPrefixMap.toDisplayPath(this.worktree));
    renderer.setLinkData(" is not located inside of the top-most repository, whose .git-admin directory is located at ");
    renderer.setLinkData(PathPrefixMap.toDisplayPath(this.adminArea));
    renderer.setLinkData(".");
    renderer.ensureTrailingNewlines(2);
    renderer.setLinkData("This will cause troubles for Refreshing.");
  }
}
