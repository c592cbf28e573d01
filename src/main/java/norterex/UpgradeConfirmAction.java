/*
 * Runs the About panel's upgrade action when the user confirms the dialog; only the confirmed case
 * is handled here.
 */
package norterex;

class UpgradeConfirmAction extends ConfirmOrDeclineAction {

  final UpgradeAction action;


  UpgradeConfirmAction(UpgradeAction action) {
    this.action = action;
  }


  @Override
  protected void onConfirmed() {
    action.panel.upgradeAction.run();
  }

}
