/*
 * Repository-view action that queues an EditConfigAction on the task queue. The global variant
 * targets the user's .gitconfig and is always enabled. The per-repository variant needs a head
 * repository or an existing selected item, and it skips repositories whose mode is not VALID. Both
 * variants do nothing when no Git executable is configured.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Action to open the Git configuration file of a repository, or the global one, for editing.
 */
public final class StateUpdateTask extends RepositoryAction {

  private final EditorDependencies provider;
  private final FileHandler2 options;
  private final GitSettings2 directory;
  private final boolean global;

  public static RepositoryAction create(
          EditorDependencies provider,
          GitSettings2 directory,
          FileHandler2 options,
          ViewActionContext context
  ) {
    return new StateUpdateTask(false, provider, directory, options, context);
  }

  public static RepositoryAction createGlobal(
          EditorDependencies provider,
          GitSettings2 directory,
          FileHandler2 options,
          ViewActionContext context
  ) {
    return new StateUpdateTask(true, provider, directory, options, context);
  }

  private StateUpdateTask(boolean global, EditorDependencies provider, GitSettings2 directory, FileHandler2 options, ViewActionContext context) {
    super(context);

    this.provider = provider;
    this.global = global;
    this.options = options;
    this.directory = directory;
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    // The global variant ignores the view's selection.
    if (global) {
      return true;
    }

    if (view.getHead() != null) {
      return true;
    }

    // Without a head, the selected item must exist; findRepository uses the same fallback.
    final RepoItem item = view.getStatus().getItem();
    if (item == null) {
      return false;
    }

    return item.exists();
  }

  @Override
  public void execute(@NotNull RepoView view) {
    final File gitExe = directory.getGitExe();
    if (gitExe == null) {
      return;
    }

    if (global) {
      // A null repository selects the user-level file, and gitExe becomes the directory
      // EditConfigAction resolves the user home from.
      context.getTaskQueue().setRunner(new EditConfigAction(null, gitExe, provider, options));
      return;
    } else {
      final GitRepoSnapshot repo = findRepository(view);
      if (repo.getMode() != ValidityStatus.VALID) {
        return;
      }

      context.getTaskQueue().setRunner(
              new EditConfigAction(repo, gitExe, provider, options));
    }

  }

  private GitRepoSnapshot findRepository(@NotNull RepoView view) {
    GitRepoSnapshot repository = view.getHead();
    if (repository == null) {
      // When there is no head, the item must be present, which canExecute also requires.
      final RepoItem item = Assertions.checkNotNull(view.getStatus().getItem());
      repository = item.getCommit();
    }
    return repository;
  }
}
