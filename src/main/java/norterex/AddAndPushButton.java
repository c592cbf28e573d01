/*
 * Dialog button that submits the add-tag dialog with push requested; it enables only when the
 * dialog was given no tooltip text explaining why push is impossible.
 */
package norterex;

class AddAndPushButton extends UiAction {
  final String tooltipText;
  final AddTagDialog owner;

  AddAndPushButton(AddTagDialog dialog, String tooltipText) {
    super();
    this.owner = dialog;
    this.tooltipText = tooltipText;
  }

  @Override
  protected boolean canEnable() {
    return super.canEnable() && this.tooltipText == null;
  }

  @Override
  protected void executeAction() {
    this.owner.submit(true);
  }
}
