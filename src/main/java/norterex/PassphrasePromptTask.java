/*
 * Connects SetMasterPasswordDialog to a FlushingConsumer: on confirmation the entered password
 * goes to consume, empty when the user opted out; declining calls flush.
 */
package norterex;

class PassphrasePromptTask extends ConfirmOrDeclineAction {
  final FlushingConsumer consumer;
  final SetMasterPasswordDialog dialog;
  final PasswordStoreUi owner;

  PassphrasePromptTask(PasswordStoreUi owner, FlushingConsumer consumer, SetMasterPasswordDialog dialog) {
    this.owner = owner;
    this.consumer = consumer;
    this.dialog = dialog;
  }

  @Override
  protected void onConfirmed() {
    this.consumer.consume(this.dialog.getEnteredPassword());
  }

  @Override
  protected void onNotConfirmed() {
    this.consumer.flush();
  }
}
