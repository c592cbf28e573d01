/*
 * Clears the key in the accelerator editor's key field by setting it to null.
 */
package norterex;

class ClearEditorAcceleratorAction
  extends UiAction {
  final AcceleratorEditor owner;

  ClearEditorAcceleratorAction(final AcceleratorEditor owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    this.owner.acceleratorField.setKey(null);
  }
}
