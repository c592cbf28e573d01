/*
 * Single-repository task that resets the given root to a target revision in a chosen mode.
 * executeOn builds and runs a ConfirmResetTask with the stash and discard flags off and the keep
 * flag on. That task drives ResetStepTask, which reads the target, mode and keepWorkingTree fields
 * from here. Afterwards the pending commit message and cherry-pick state are cleared, and the root
 * is reported as changed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResetAction extends SingleRepositoryTask {
  /**
   * Passed first to resetPaths. ResetCompletionTask sets it from the dialog's line-ending option,
   * and ResetRunTask passes false.
   */
  final boolean keepWorkingTree;
  final TextSource2 target;
  final ResetMode mode;
  /**
   * Both callers set this true only for HARD, which makes ConfirmResetTask reject a dirty work
   * tree.
   */
  final boolean hasLocalChanges;
  private final StashSettingsProvider listener;
  final BranchCallback strategy;
  private final DialogParent dialogParent;

  public ResetAction(final boolean keepWorkingTree, @NotNull RepositoryRoot commit, @NotNull TextSource2 reset, @NotNull ResetMode mode,
                     boolean hasLocalChanges, @NotNull StashSettingsProvider listener, @NotNull BranchCallback strategy,
                     @NotNull DialogParent revision) {
    super(commit);
    this.keepWorkingTree = keepWorkingTree;

    this.target = reset;
    this.mode = mode;
    this.hasLocalChanges = hasLocalChanges;
    this.listener = listener;
    this.strategy = strategy;
    this.dialogParent = revision;
  }

  @Nullable
  @Override
  protected EdtResult executeOn(@NotNull Changeset repoCallGroup, @NotNull ClientEnvironment environment, @NotNull OutputLineSink repo,
                                    @NotNull PathChangeListener changeSink, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelHandler) throws NorteRexException {
    Log.debug("Reset " + repoCallGroup + " to " + this.target + ".");
    CommandListener outputMode = repo.getOutputMode();
    new ConfirmResetTask(this, "Reset", "What to do with the working tree or Index changes?", "Please either select to save them as a stash for later manual re-applying or discard them.",
        environment, outputMode, true, false, false, true, monitor, this.listener, this.dialogParent, repo, changeSink, cancelHandler).execute();

    // Reached only if the reset above returned without throwing, so a failed reset leaves this
    // state in place.
    PendingMessage.load(environment.getRepository()).clear();
    PendingCherryPickState.forRepository(environment.getRepository()).clear();

    // INFINITY depth reports everything under the root as changed.
    changeSink.notifyChanged(repoCallGroup, DepthLevel.INFINITY, false);
    return null;
  }

}
