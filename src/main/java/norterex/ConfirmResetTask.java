/*
 * AutoStashOperation subclass that carries out the reset described by a ResetAction. It also holds
 * the output sink, change listener and cancel token that the reset needs. performOperation refuses
 * a dirty work tree when the action flags local changes. Otherwise it hands a ResetStepTask to
 * SubmoduleUpdater with submodule recursion on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ConfirmResetTask extends AutoStashOperation {
  final OutputLineSink repository;
  final PathChangeListener repoListener;
  final CancelToken monitor;
  final ResetAction action;

  ConfirmResetTask(ResetAction action, String title, String message, String detail,
                   ClientEnvironment environment, CommandListener listener, boolean checkLocal, boolean offerStash, boolean offerDiscard,
                   boolean offerKeep, ProgressMonitor progress, StashSettingsProvider branchListener,
                   DialogParent parent, OutputLineSink repository, PathChangeListener changeSink,
                   CancelToken monitor) {
    super(title, message, detail, environment, listener, checkLocal, offerStash, offerDiscard, offerKeep, progress, branchListener, parent);

    this.action = action;
    this.repository = repository;
    this.repoListener = changeSink;
    this.monitor = monitor;
  }

  @Override
  protected void performOperation(boolean submoduleFixup, @NotNull ClientEnvironment environment, CommandListener listener, @NotNull ProgressMonitor monitor) throws NorteRexException {
    // The clean check ignores submodules (SubmoduleIgnoreMode.ALL) and is skipped on the
    // submodule-fixup pass. The callers in this package set hasLocalChanges only for HARD resets.
    if (!submoduleFixup && this.action.hasLocalChanges && !environment.getGitStatusCommand().isWorkTreeClean(SubmoduleIgnoreMode.ALL)) {
      throw new NorteRexException("The working tree has local changes.");
    } else {
      // The parameter 'monitor' shadows the CancelToken field, so the field is passed explicitly
      // as this.monitor.
      SubmoduleUpdater.updateWithHook(new ResetStepTask(this), SubmoduleRecursionMode.on, environment, this.action.strategy, this.repository, this.repoListener, monitor, this.monitor);
    }
  }
}
