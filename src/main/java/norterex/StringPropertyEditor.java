/*
 * Edits an integer property in a field limited to the property's minimum and maximum values. The
 * field starts with the current value and revalidates on every change to update the dialog's error
 * message. saveValue writes the field's value back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class StringPropertyEditor extends PropertyEditor {
  private final IntegerProperty property;
  private IntRangeField valueField;

  public StringPropertyEditor(IntegerProperty property) {
    this.property = property;
  }

  @Override
  public GridLayoutHelper createEditorPanel(EditPropertyDialog dialog, Composite composite) {
    valueField = new IntRangeField("Value", composite, property.getMinValue(), property.getMaxValue());
    valueField.setValue(property.getValue());
    valueField.getField().addListener(checkableEditor -> {
      // A UserException from getRequiredValue puts its message in the dialog's error area; a value
      // it accepts clears the error.
      try {
        valueField.getRequiredValue();
        dialog.setErrorMessage((String) null);
      } catch (UserException e) {
        dialog.setErrorMessage(e.getMessage());
      }
    });
    GridLayoutHelper layoutHelper = new GridLayoutHelper(composite);
    layoutHelper.addColumnScaled();
    layoutHelper.addColumnPadding();
    layoutHelper.addColumnGrow();
    layoutHelper.addRowFixed();
    layoutHelper.placeItem(valueField.getField(), 0, 0);
    return layoutHelper;
  }

  @Override
  public void saveValue() {
    // Saves the result of getValueOrZero.
    this.property.setValue(this.valueField.getValueOrZero());
  }
}
