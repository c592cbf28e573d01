package norterex;

class UpgradeConfirmAction extends OptionHandler2 {

  final UpgradeAction action;


  UpgradeConfirmAction(UpgradeAction action) {
    this.action = action;
  }


  @Override
  protected void getValue() {
    action.panel.upgradeAction.run();
  }

}
