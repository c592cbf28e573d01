/*
 * ProblemReporter whose methods all have empty bodies. Passing it where a reporter is required
 * lets detection code run without creating notifications, touching RepositoryProblemManager's maps
 * or running the license check.
 */
package norterex;

import java.io.File;

final class NullRepositoryProblemReporter implements ProblemReporter {

  /**
   * The parameter names differ from those in the manager-backed reporter; callers depend only on
   * position.
   */
  @Override
  public void reportWorktreeMismatch(final File adminArea, final File nestedWorktree, final UnixPath repositoryPath) {
  }

  @Override
  public void reportNestedWorktree(final File adminArea, final File depth, final File adminArea2, final UnixPath repositoryPath) {
  }

  @Override
  public void reportGitDirMismatch(final File repository, final File adminArea, final UnixPath repositoryPath) {
  }

  @Override
  public void reportGitFileProblem(final File adminArea, final UnixPath repositoryPath, final boolean noWorktree, final boolean mismatch) {
  }

  @Override
  public void reportAutoCrlfProblem(final File adminArea, final UnixPath repositoryPath) {
  }

  @Override
  public void reportMultipleWorkTrees(final File adminArea, final UnixPath repositoryPath) {
  }

  @Override
  public void reportEmptyIndex(final File configFile, final UnixPath repositoryPath) {
  }

  @Override
  public void reportEncodingMismatch(final File effectiveAdminArea, final UnixPath repositoryPath) {
  }

  @Override
  public void reportSvnCompatibility(final File svnCompatibetObject, final UnixPath repositoryPath) {
  }

  @Override
  public void reportRenameStorm(final File repositoryFile, final UnixPath repositoryPath) {
  }

  @Override
  public void reportSlowRename(final File excludeSettingScope, final UnixPath repositoryPath) {
  }

  @Override
  public void reportSlowScan(final File repositoryFile, final UnixPath repositoryPath) {
  }

  @Override
  public void reportReplaceRefs(final File exe, final UnixPath repositoryPath) {
  }

  /**
   * Unlike the manager-backed reporter, nothing is withdrawn here and no hosting-provider hints
   * are posted.
   */
  @Override
  public void reportProblems(final GitRepoSnapshot repository) {
  }

  /**
   * No license check runs when this reporter is used.
   */
  @Override
  public void finishCheck(final GitRepoSnapshot repo) {
  }
}
