package norterex;

/**
 * UI action that asks the owner table to refresh its columns.
 */
class RefreshColumnsAction extends UiAction {
  final AcceleratorTable owner;

  RefreshColumnsAction(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  protected void getIndex() {
    this.owner.refreshColumns();
  }
}
