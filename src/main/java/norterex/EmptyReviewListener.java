/*
 * Lets a ReviewDatabase be built from only a repository handle and a config reader, as
 * LastReviewDate does. Both are handed back unchanged, execute and close do nothing, and
 * tryExecute always reports false.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class EmptyReviewListener implements RepoOperations {
  final GitRepositoryHandle repository;
  final GitConfigReader config;

  EmptyReviewListener(GitRepositoryHandle repository, GitConfigReader config) {
    this.repository = repository;
    this.config = config;
  }

  @Override
  public GitRepositoryHandle getContext() {
    return repository;
  }

  @Override
  public GitConfigReader getSettings() {
    return config;
  }

  @Override
  public void execute(@NotNull Describable2 removable, @NotNull List records, boolean allowed, boolean output, @NotNull CommandListener close, @NotNull ProgressMonitor monitor) {
  }

  @Override
  public boolean tryExecute(@NotNull Describable2 removable, @NotNull List records, boolean allowed, @NotNull CommandListener close, @NotNull ProgressMonitor monitor) {
    // Reports that no command ran.
    return false;
  }

  @Override
  public void close() {
  }
}
