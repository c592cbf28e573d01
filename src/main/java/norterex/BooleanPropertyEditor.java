/*
 * Edits a boolean property with two radio buttons that share one selection group, preselecting the
 * button that matches the current value. The dialog builds the panel with createEditorPanel, and
 * saveValue later stores whether the "true" button is selected.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class BooleanPropertyEditor extends PropertyEditor {
  private final BooleanProperty property;
  /**
   * Only this button is kept because saveValue derives the whole value from its selected state.
   */
  private RadioButtonField trueOption;

  public BooleanPropertyEditor(BooleanProperty property) {
    this.property = property;
  }

  @Override
  public GridLayoutHelper createEditorPanel(EditPropertyDialog dialog,
                                            Composite composite) {
    SelectionGroup group = new SelectionGroup();
    this.trueOption = new RadioButtonField("true", group, composite);
    RadioButtonField falseOption = new RadioButtonField("false", group, composite);
    if (this.property.getValue()) {
      this.trueOption.onSelected();
    } else {
      falseOption.onSelected();
    }
    GridLayoutHelper layoutHelper = new GridLayoutHelper(composite);
    layoutHelper.addRowFixed();
    // Row 0 holds "true", a margin column and then "false", so each button gets its own scaled
    // column.
    layoutHelper.place(this.trueOption.getControl(), 0, layoutHelper.addColumnScaled());
    layoutHelper.addColumnMargin();
    layoutHelper.place(falseOption.getControl(), 0, layoutHelper.addColumnScaled());
    return layoutHelper;
  }

  @Override
  public void saveValue() {
    this.property.setValue(this.trueOption.isSelected());
  }
}
