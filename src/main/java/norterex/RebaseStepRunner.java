/*
 * Background check before an interactive or plain rebase. If the repository is merging, the result
 * shows an error dialog. Otherwise the result opens the commit selection page on the UI side with
 * the settings of RebaseOperation. Confirming that page runs RebaseExecuteTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseStepRunner extends AbstractCommand2 {
  final GitRepoSnapshot repositoryRef;
  final TaskQueue callback;
  final RebaseOperation owner;

  RebaseStepRunner(RebaseOperation owner, GitRepoSnapshot repositoryRef, TaskQueue callback) {
    this.owner = owner;
    this.repositoryRef = repositoryRef;
    this.callback = callback;
  }

  @Override
  protected EdtResult execute(@NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) {
    if (progressMonitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (cancelToken == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      // The client environment is used only for the merge-state check and is closed by
      // try-with-resources before either result is returned.
      try (ClientEnvironment clientEnvironment = owner.branchChooserContext.getClientFactory().createClientEnvironment(this.repositoryRef)) {
        if (clientEnvironment.getGitRepo().isMerging()) {
          // In merging state only the error dialog is returned; no selection page is opened.
          return shell -> Dialogs.showErrorAsync(
              RebaseTexts.rebaseName(),
              "Repository is in 'merging'-state.",
              "You can't perform a Rebase while repository is in 'merging'-state.",
              false,
              shell
          );
        }
      }

      // Local copies are captured by the lambda, which runs later with the shell.
      GitRepoSnapshot repoRef = this.repositoryRef;
      TaskQueue taskQueue = callback;
      return shell -> {
        if (repoRef == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
          RebaseCommitSelectionPage page = new RebaseCommitSelectionPage(
              owner.interactive,
              repoRef,
              owner.branchChooserContext,
              owner.repositoryState,
              owner.settings,
              shell
          );
          // Passing this runner lets RebaseExecuteTask reach the options of RebaseOperation
          // through owner.owner.
          page.show(new RebaseExecuteTask(this, page, taskQueue));
        }
      };
    }
  }
}
