/*
 * Supplies the owning log view's current branch selection as the generic object, read from the
 * content panel on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DescriptorProvider implements ObjectSupplier {
  final LogView4 owner;

  DescriptorProvider(LogView4 repositoryPanel) {
    this.owner = repositoryPanel;
  }

  @NotNull
  public BranchSelectionState getBranchSelection() {
    return owner.contentPanel.getBranchSelection();
  }

  @NotNull
  @Override
  public Object getObject() {
    return getBranchSelection();
  }
}
