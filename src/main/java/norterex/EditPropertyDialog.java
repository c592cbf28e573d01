/*
 * Dialog that edits one low-level property. The constructor picks an editor from the property's
 * runtime type, and createContent stacks the property description above the editor's grid.
 * Confirming writes the editor's value back into the property before the base dialog handles the
 * affirmation.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class EditPropertyDialog extends ValidatedDialog {
  private final PropertyEditor editor;
  private final Property property;

  public EditPropertyDialog(Property property, DialogParent parent) {
    super(268437616, "Edit low-level property value",
        "Set the value for property \'" + property.getKey() + "\'", parent);
    this.property = property;
    // Boolean, integer and string properties each get their own editor; any other Property subtype
    // makes construction fail with a RegistrationException.
    if (property instanceof BooleanProperty) {
      this.editor = new BooleanPropertyEditor((BooleanProperty) property);
    } else if (property instanceof IntegerProperty) {
      this.editor = new StringPropertyEditor((IntegerProperty) property);
    } else {
      if (!(property instanceof StringProperty)) {
        throw new RegistrationException("unexpected property " + property);
      }

      this.editor = new StringValueEditor((StringProperty) property);
    }

    this.setTitle("Edit Property");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite composite) {
    Composite composite2 = WidgetFactory.createOutlinedComposite(composite);
    // The markup description wraps at 500 scaled by the DPI factor, which gives 1000 when the
    // factor is 2.
    Control description = TextControls.createMarkupControl(this.property.getDescription(), UiThread
            .getEventQueue().getSystemFont(), 500 * DpiUtil.getDpiFactor(composite2), composite2,
        new UrlMenuProvider());
    GridLayoutHelper editorLayout = this.editor.createEditorPanel(this, composite2);
    GridLayoutHelper layout = GridLayoutHelper.createGrid(composite2);
    layout.addColumnGrow();
    layout.place(description, layout.addRowFixed(), 0);
    layout.addSectionGapRow();
    layout.placeGrid(editorLayout, layout.addRowFixed(), 0);
    return composite2;
  }

  @Override
  protected void onAffirmation() {
    // Saving first means the property already holds the new value when the base affirmation runs.
    this.editor.saveValue();
    super.onAffirmation();
  }
}
