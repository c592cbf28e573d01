/*
 * Builds a task that opens a Git config file for editing. With a repository snapshot the file is
 * config inside the repository's admin directory. Without one it is .gitconfig in the user home,
 * which is resolved from the file system of the given directory. If the chosen file is missing,
 * the result is a warning dialog instead of an editor task. The runnable passed to FileTaskFactory
 * hands the repository directory to the file handler, and does nothing in the global case.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditConfigAction implements ChangeListenerSet {

  private final GitRepoSnapshot repository;
  private final File directory;
  private final EditorDependencies provider;
  private final FileHandler2 options;

  /**
   * A null repository selects the user-level file; directory is used only to find that user home.
   */
  public EditConfigAction(@Nullable GitRepoSnapshot repository, File directory, EditorDependencies provider, FileHandler2 options) {
    this.repository = repository;
    this.directory = directory;
    this.provider = provider;
    this.options = options;
  }

  public @Nullable EdtResult createAction(
          @NotNull EnvironmentFactory environmentFactory,
          @NotNull ProgressMonitor monitor,
          @NotNull CancelToken cancel,
          @NotNull DialogParent parent
  ) throws NorteRexException {
    final File config;
    if (repository != null) {
      final File gitDir = GitRepositoryHandle.findAdminDir(repository.getDirectory());
      config = new File(gitDir, "config");
    } else {
      final File userHome = GitExecutable.createFs(directory).userHome();
      config = new File(userHome, ".gitconfig");
    }

    if (!config.isFile()) {
      // The returned result shows the dialog when run; no file is created or opened.
      return dialogParent -> MessageDialog.showWarning("Edit Config", "The file " + config.getName() + " was not found.",
              "The file " + PathUtils.getNonBreakingName(config) + " could not be opened for editing.", false, dialogParent).show(OptionHandler.DUMMY);
    }

    final Runnable runnable = () -> {
      if (repository == null) return;
      options.handleFile(repository.getDirectory());
    };
    return new FileTaskFactory(config, provider, runnable).createTask(environmentFactory, monitor, cancel, parent);
  }

  @Override
  public @Nullable EdtResult run(
          @NotNull Object target,
          @NotNull ProgressMonitor monitor,
          @NotNull CancelToken cancel,
          @NotNull DialogParent parent
  ) throws NorteRexException {
    // The target must be an EnvironmentFactory, otherwise the cast throws ClassCastException.
    return createAction((EnvironmentFactory) target, monitor, cancel, parent);
  }


}
