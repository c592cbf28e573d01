package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem: the .git file or the core.worktree entry links the working tree and the
 * admin area with a path that does not lead outside via "../", so the link breaks when the
 * repository is moved.
 */
class GitFileProblem extends Problem {

  final UnixPath path;
  final boolean innerPathInGitFile;
  final boolean innerPathInConfig;
  final File repository;
  final RepositoryProblemReporterImpl reporter;

  GitFileProblem(RepositoryProblemReporterImpl reporter, UnixPath path, boolean innerPathInGitFile, boolean innerPathInConfig, File repository) {
    super(reporter.manager, null);
    this.reporter = reporter;
    this.path = path;
    this.innerPathInGitFile = innerPathInGitFile;
    this.innerPathInConfig = innerPathInConfig;
    this.repository = repository;
  }

  @Override
  public void describe(@NotNull final TextAttributes renderer) {
    RepositoryProblemManager.describeRepository(renderer, this.path, true);
    if (this.innerPathInGitFile && this.innerPathInConfig) {
      renderer.setLinkData("the .git file and the core.worktree configuration do not use relative paths.");
    } else if (this.innerPathInGitFile) {
      renderer.setLinkData("the .git file does not use a relative path.");
    } else {
      renderer.setLinkData("the core.worktree configuration does not use a relative path.");
    }
    renderer.ensureTrailingNewlines(2);
    renderer.setLinkData("Moving the repository at " + PathPrefixMap.toDisplayPath(this.repository) + " will break the link between working tree and admin area.");
  }
}
