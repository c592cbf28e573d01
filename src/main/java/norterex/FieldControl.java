/*
 * Menu action enabled only while the field is active. Running it focuses the search box.
 */
package norterex;

class FieldControl extends UiAction {
  final AbstractField owner;

  FieldControl(AbstractField owner) {
    this.owner = owner;
  }

  @Override
  protected boolean canEnable() {
    return super.canEnable() && this.owner.enabled;
  }

  @Override
  protected void executeAction() {
    this.owner.context.focus();
  }
}
