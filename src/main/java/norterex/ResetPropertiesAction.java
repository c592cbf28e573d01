/*
 * "Reset" action on primary+Z that is active when the base check passes and at least one row is
 * selected. Performing it asks for confirmation and hands the selected set to a
 * ResetPropertiesTask, which restores the defaults.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ResetPropertiesAction extends RowSelectionFilter {
  final LowLevelPropertiesPage owner;

  ResetPropertiesAction(LowLevelPropertiesPage owner, RowSelectionModel model) {
    super(model);
    this.owner = owner;
    this.setName(DialogStrings.appendEllipsis("Reset"));
    this.setKeystroke(Accelerator.of(KeyModifiers.PRIMARY, 'Z'));
    this.register();
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel model) {
    return super.checkActive(model) && model.getSelectionCount() > 0;
  }

  protected void confirmReset(@NotNull RowSelectionModel model) {
    Set properties = model.getSelectionSet();
    // An empty selection does nothing and shows no dialog.
    if (!properties.isEmpty()) {
      int size = properties.size();
      String message;
      String details;
      // A single property is named by its key; larger selections give a count, such as "reset 3
      // system properties", and a plural restart note.
      if (size == 1) {
        message =
            "Do you want to reset property '" + ((Property) properties.iterator().next()).getKey()
                + "' to its default?";
        details = "The new value will be active after restarting " + AppLocations.getSecondaryPath() + ".";
      } else {
        message = "Do you want to reset " + size + " system properties to their defaults?";
        details = "The new values will be active after restarting " + AppLocations.getSecondaryPath() + ".";
      }

      (new CheckboxDialog("Reset Properties", message, details, "Reset", false, null,
          this.owner.dialogParent)).show(new ResetPropertiesTask(this, properties));
    }
  }

  @Override
  protected void performOn(@NotNull Object o) {
    this.confirmReset((RowSelectionModel) o);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object o) {
    return this.checkActive((RowSelectionModel) o);
  }
}
