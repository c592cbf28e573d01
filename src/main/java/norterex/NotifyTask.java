package norterex;

/**
 * Menu item of a selection menu: hands the copy of the selection to the menu's hook together
 * with the direction flag; a null action does nothing.
 */
final class NotifyTask extends UiAction {

  final AbstractSelectionMenu owner;
  final Runnable action;

  NotifyTask(AbstractSelectionMenu owner, String label, Runnable action) {
    super(label);
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void executeAction() {
    if (action == null) {
      return;
    }
    owner.getPlacement().beforeTakeBlock(owner.rightSide, action);
  }
}
