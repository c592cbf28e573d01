/*
 * Contract for per-type property editors: createEditorPanel builds the widgets and their grid, and
 * saveValue later writes the entered value into the property.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

abstract class PropertyEditor {
  public abstract GridLayoutHelper createEditorPanel(EditPropertyDialog dialog, Composite composite);

  public abstract void saveValue();
}
