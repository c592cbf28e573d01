/*
 * Runs the owning confirm dialog's affirmation handler when this UI action executes.
 */
package norterex;

class AffirmationAction extends UiAction {
  final ConfirmDialog owner;

  AffirmationAction(ConfirmDialog confirmDialog) {
    this.owner = confirmDialog;
  }

  @Override
  protected void executeAction() {
    owner.onAffirmation();
  }
}
