/*
 * Step that SubmoduleUpdater runs for a ConfirmResetTask. It calls resetPaths with the parent
 * ResetAction's settings and returns whether the mode was HARD.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetStepTask extends CancellableStep {
  final ConfirmResetTask parent;

  ResetStepTask(ConfirmResetTask parent) {
    this.parent = parent;
  }

  @Override
  public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink repository, @NotNull PathChangeListener repoListener, @NotNull ProgressMonitor monitor,
                              @NotNull CancelToken cancelToken) throws NorteRexException {
    // A HARD reset sizes the progress sub-range at 2 steps; every other mode uses 1.
    final int steps = this.parent.action.mode == ResetMode.HARD ? 2 : 1;
    environment.getGitResetCommand().resetPaths(this.parent.action.keepWorkingTree, repository.getOutputMode(),
        new LabeledValue(this.parent.action.target), this.parent.action.mode,
        RangedProgressMonitor.subRangeStarted(monitor, 0L, steps));
    return this.parent.action.mode == ResetMode.HARD;
  }
}
