/*
 * Menu item that opens a commit message selector on the parent node's repository snapshot and
 * inserts the chosen message once it is confirmed. Stopping the item does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectFromLogItem extends InsertTextItem {
  final Settings callback;
  final FilteredLogNode parentNode;

  SelectFromLogItem(FilteredLogNode of, String name, MessageEditor validator, Settings callback) {
    super(name, validator);
    this.parentNode = of;
    this.callback = callback;
  }

  @Override
  protected void apply(@NotNull final ObjectConsumer consumer) {
    // Fails if the node has no snapshot. The node creates this item only when commits are allowed,
    // which requires that snapshot.
    CommitMessageSelector action = new CommitMessageSelector(Assertions.checkNotNull(this.parentNode.options), this.parentNode.repository, this.callback, this.parentNode.dialogParent);
    action.execute(new ConsumeResultTask(this, consumer, action));
  }

  @Override
  protected void performAction() {
  }
}
