/*
 * Action named "Copy Key" that puts the keys of the model's items on the clipboard, one per line.
 * It is active only when the base filter allows it and at least one row is selected. performOn and
 * isApplicableTo cast the received object to a RowSelectionModel and delegate to the typed
 * methods.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class CopyKeyAction extends RowSelectionFilter {
  final Display display;
  final LowLevelPropertiesPage owner;

  CopyKeyAction(LowLevelPropertiesPage owner, RowSelectionModel model, Display display) {
    super(model);
    this.owner = owner;
    this.display = display;
    this.setName("Copy Key");
    this.register();
  }

  @Override
  protected boolean checkActive(@NotNull RowSelectionModel model) {
    if (super.checkActive(model)) {
      return model.getSelectionCount() > 0;
    } else {
      return false;
    }
  }

  protected void copyToClipboard(@NotNull RowSelectionModel model) {
    List<Property> list = model.getItems();
    // An empty list leaves the clipboard untouched. A newline goes only between entries, so keys
    // "a" and "b" give "a\nb" with no trailing newline.
    if (!list.isEmpty()) {
      StringBuilder builder = new StringBuilder();
      for (Property propertyAdapter : list) {
        if (builder.length() > 0) {
          builder.append("\n");
        }
        builder.append(propertyAdapter.getKey());
      }
      DpiUtil.copyToClipboard(builder.toString(), this.display);
    }
  }

  @Override
  protected void performOn(@NotNull Object o) {
    this.copyToClipboard((RowSelectionModel) o);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object o) {
    return this.checkActive((RowSelectionModel) o);
  }
}
