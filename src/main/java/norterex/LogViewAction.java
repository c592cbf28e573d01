package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of log view actions that decide separately whether they are shown (available) and whether
 * they can run (enabled) for the current selection of the log view.
 */
abstract class LogViewAction extends ContextAction<RepositoryNode> {

  protected LogViewAction(@NotNull RepositoryNode context) {
    super(context);
  }

  /**
   * Whether the action is shown for the selection.
   */
  protected abstract boolean isAvailable(@NotNull RepositoryNode context);

  /**
   * Whether an available action can run; an action without further conditions is enabled
   * whenever it is available.
   */
  protected boolean isEnabled(@NotNull RepositoryNode context) {
    return true;
  }

  protected abstract void runOn(@NotNull RepositoryNode context);

  @Override
  protected final boolean computeApplicable(@NotNull RepositoryNode context) {
    return isAvailable(context);
  }

  @Override
  protected final boolean isApplicableTo(@NotNull RepositoryNode context) {
    return isAvailable(context) && isEnabled(context);
  }

  @Override
  protected final void performOn(@NotNull RepositoryNode context) {
    runOn(context);
  }
}
