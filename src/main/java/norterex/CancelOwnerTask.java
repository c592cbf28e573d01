/*
 * UI action that closes the dialog that owns it, with result code -1, when run.
 */
package norterex;

class CancelOwnerTask extends UiAction {
  final EmailAddressDialog owner;

  CancelOwnerTask(EmailAddressDialog emailAddressDialog, String name) {
    super(name);
    owner = emailAddressDialog;
  }

  @Override
  protected void executeAction() {
    owner.close(-1);
  }
}
