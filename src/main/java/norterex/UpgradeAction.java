/*
 * Asks in a checkbox dialog whether to upgrade the installation to the running version and build,
 * warning that the application restarts. The answer goes to UpgradeConfirmAction, which runs the
 * owning panel's upgradeAction on confirmation.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

class UpgradeAction extends ImageAction {
  final  AboutPanel panel;

  final AppContext product;
  /**
   * May be null when the running build is unknown, and the prompt then shows #null.
   */
  final Integer buildNumber;


  UpgradeAction( AboutPanel panel, Image image, String title, AppContext product, Integer buildNumber) {
    super(image, title);
    this.panel = panel;
    this.product = product;
    this.buildNumber = buildNumber;
  }


  @Override
  protected void perform() {
    new CheckboxDialog("Upgrade Installation",
                       "Do you want to upgrade the installation directory to version " + product.getDisplayedVersion() + " #" + buildNumber + "?",
                       "This will take a few moments and has to restart " + AppLocations.getSecondaryPath() + ".",
                       "Upgrade Installation",
                       false,
                       null,
                       panel.getOwner()).show(new UpgradeConfirmAction(this));
  }

}
