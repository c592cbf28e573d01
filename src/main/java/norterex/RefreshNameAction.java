package norterex;

/**
 * UI action that asks the owner table to refresh its names.
 */
class RefreshNameAction extends UiAction {
  final AcceleratorTable owner;

  RefreshNameAction(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  protected void getIndex() {
    this.owner.refreshNames();
  }
}
