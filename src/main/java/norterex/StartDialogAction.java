package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the start operation of an affirmed start dialog on one repository.
 */
class StartDialogAction extends AbstractEnvironmentAction {
  final AbstractStartDialog dialog;

  StartDialogAction(AbstractStartDialog dialog, GitRepoSnapshot repository, GitFlowConfig config) {
    super(repository, config);
    this.dialog = dialog;
  }

  @Override
  protected boolean doRun(@NotNull ProviderChecker checker, @NotNull CommandListener listener, @NotNull PathChangeListener resultListener) throws NorteRexException {
    dialog.startOperation(checker, resultListener, listener);
    return true;
  }
}
