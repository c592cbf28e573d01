/*
 * Runs when the dialog opened by requestValue is confirmed and hands the shell's current value
 * field to the consumer.
 */
package norterex;

class ConsumeValueTask extends ConfirmOrDeclineAction {
  final ObjectConsumer consumer;
  final ValueShellBase owner;

  ConsumeValueTask(ValueShellBase owner, ObjectConsumer consumer) {
    this.owner = owner;
    this.consumer = consumer;
  }

  @Override
  protected void onConfirmed() {
    this.consumer.consume(this.owner.value);
  }
}
