/*
 * Command that assigns the accelerator typed in the editor to the selected entry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MoveCommand
  extends RowSelectionFilter {
  final AcceleratorEditor owner;

  MoveCommand(final AcceleratorEditor owner, final NodeSelection model) {
    super(model);
    this.owner = owner;
  }

  protected boolean isApplicable(@NotNull final NodeSelection model) {
    // Requires an active model, exactly one selected row and a key in the field. With two rows
    // selected or an empty field, it does not apply.
    return super.checkActive(model) && model.getSelectionSet().size() == 1 && model.getNode() != null;
  }

  protected void applyTo(@NotNull final NodeSelection model) {
    // The selection set, here of size one, goes to the editor.
    this.owner.assignAccelerator(model.getSelectionSet());
  }

  @Override
  protected boolean checkActive(@NotNull final RowSelectionModel model) {
    return this.isApplicable((NodeSelection)model);
  }

  @Override
  protected void performOn(@NotNull final Object model) {
    this.applyTo((NodeSelection)model);
  }

  @Override
  protected boolean isApplicableTo(@NotNull final Object model) {
    return this.isApplicable((NodeSelection)model);
  }
}
