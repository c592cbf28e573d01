/*
 * Menu entry that stands for one action, handing its ActionId to visitors and persisting it under
 * the key action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ActionItem
  implements MenuStructureItem {
  private ActionId action;

  /**
   * Leaves the action null, so readFrom must fill it before toString or writeTo is called.
   */
  public ActionItem() {
  }

  public ActionItem(@NotNull final ActionId actionId) {
    this.action = actionId;
  }

  @Override
  public void accept(@NotNull final ItemVisitor visitor) {
    visitor.visitAction(this.action);
  }

  @Override
  public String toString() {
    return "action " + this.action.toString();
  }

  @Override
  public void writeTo(@NotNull final ValueWriter writer) {
    this.action.writeTo("action", writer);
  }

  @Override
  public void readFrom(@NotNull final ValueReader reader) throws DataException {
    this.action = ActionId.read("action", reader);
  }
}
