package norterex;

/**
 * UI action that copies the selected rows of the owner table to the clipboard (bound to Ctrl+C).
 */
class RefreshNameAction extends UiAction {
  final AcceleratorTable owner;

  RefreshNameAction(AcceleratorTable owner) {
    this.owner = owner;
  }

  @Override
  protected void executeAction() {
    this.owner.copySelectionToClipboard();
  }
}
