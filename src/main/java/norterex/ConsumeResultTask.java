/*
 * Confirmation callback that, once confirmed, hands the selector's current message to the
 * consumer.
 */
package norterex;

class ConsumeResultTask extends ConfirmedAction {
  final ObjectConsumer consumer;
  final CommitMessageSelector commitAction;
  final SelectFromLogItem owner;

  ConsumeResultTask(SelectFromLogItem og, ObjectConsumer rg, CommitMessageSelector op) {
    super();
    this.owner = og;
    this.consumer = rg;
    this.commitAction = op;
  }

  @Override
  protected void onConfirmed() {
    this.consumer.consume(this.commitAction.getMessage());
  }
}
