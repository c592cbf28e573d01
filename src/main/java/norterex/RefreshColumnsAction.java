package norterex;

/**
 * UI action that selects all rows of the owner table (bound to Ctrl+A).
 */
class RefreshColumnsAction extends UiAction {
  final AcceleratorTable owner;

  RefreshColumnsAction(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    this.owner.selectAll();
  }
}
