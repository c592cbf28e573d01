/*
 * Menu action that, when chosen, passes its Runnable and the forward flag to a BlockTakeHook
 * instead of running it itself; with a null Runnable it does nothing.
 */
package norterex;

final class MenuItemAction extends UiAction {

  final Runnable action;
  final BlockTakeHook callback;
  final boolean forward;

  MenuItemAction(String title, Runnable runnable, BlockTakeHook hook, boolean forward) {
    super(title);
    this.action = runnable;
    this.callback = hook;
    this.forward = forward;
  }

  @Override
  protected void executeAction() {
    if (action == null) {
      return;
    }
    callback.beforeTakeBlock(forward, action);
  }
}
