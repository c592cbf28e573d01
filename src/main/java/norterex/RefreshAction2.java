package norterex;

class RefreshAction2
  extends UiAction {
  final AcceleratorEditor owner;

  RefreshAction2(final AcceleratorEditor owner) {
    super();
    this.owner = owner;
  }

  @Override
  protected void getIndex() {
    // Clears the accelerator field of the owning editor.
    this.owner.acceleratorField.setKey(null);
  }
}
