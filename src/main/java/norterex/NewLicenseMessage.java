/*
 * UI task that sets the panel status to a "Got new license" progress text and leaves the controls'
 * enabled state unchanged.
 */
package norterex;

class NewLicenseMessage extends LicenseTask {
  final NewLicenseCallback handler;

  NewLicenseMessage(NewLicenseCallback handler) {
    super(handler.checker.panel);
    this.handler = handler;
  }

  @Override
  protected void execute() {
    this.handler.checker.panel.setStatus(DialogStrings.appendSpacedEllipsis("Got new license"));
  }
}
