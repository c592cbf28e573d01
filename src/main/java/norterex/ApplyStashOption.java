/*
 * A dialog button action that passes its fixed drop flag to the owning ApplyOptions when clicked.
 */
package norterex;

class ApplyStashOption extends UiAction {
private final boolean drop;
  final ApplyOptions owner;

  public ApplyStashOption(ApplyOptions owner, final String text, final boolean drop) {
    this.owner = owner;
    this.drop = drop;
    setName(text);
  }

  @Override
  protected void executeAction() {
    owner.applyDropChoice(drop);
  }
}
