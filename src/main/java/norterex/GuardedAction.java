/*
 * Runs the guard action first and, only when its execute() returns false, performs the main
 * registry's showChanges action without a widget.
 */
package norterex;

class GuardedAction extends UiAction {
  final RevertConflictAction guard;
  final ContextBinder context;
  final FilesViewModel owner;

  GuardedAction(FilesViewModel options, RevertConflictAction action, ContextBinder binder) {
    owner = options;
    guard = action;
    context = binder;
  }

  @Override
  protected void executeAction() {
    if (guard.execute()) {
      return;
    }
    context.getMainRegistry().get(ActionIds.showChanges).performWithoutWidget();
  }
}
