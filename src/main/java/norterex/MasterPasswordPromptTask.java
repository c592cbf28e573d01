/*
 * Connects MasterPasswordPromptDialog to a FlushingConsumer: a confirmed prompt passes the entered
 * password to consume, and a declined one calls flush instead.
 */
package norterex;

class MasterPasswordPromptTask extends ConfirmOrDeclineAction {
  final FlushingConsumer consumer;
  final MasterPasswordPromptDialog prompt;
  final PasswordStoreUi owner;

  MasterPasswordPromptTask(PasswordStoreUi owner, FlushingConsumer consumer, MasterPasswordPromptDialog prompt) {
    this.owner = owner;
    this.consumer = consumer;
    this.prompt = prompt;
  }

  @Override
  protected void onConfirmed() {
    this.consumer.consume(this.prompt.getPassword());
  }

  @Override
  protected void onNotConfirmed() {
    this.consumer.flush();
  }
}
