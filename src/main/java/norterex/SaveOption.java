/*
 * Describes one save checkbox and creates it on demand. The text comes from
 * SaveDialog.describeFile. The box is enabled only when checked is true, and it starts ticked only
 * when checked and dependent are both true. isSelected needs createControl to have run first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

public class SaveOption {
    private final String label;
    private final boolean checked;
    private final boolean dependent;
    private final String description;
    private CheckboxField control;

    public SaveOption(String label, boolean checked, boolean dependent, String description) {
        this.label = label;
        this.checked = checked;
        this.dependent = dependent;
        this.description = description;
    }

    public CheckboxField createControl(EditorListener editorListener, Composite composite) {
        this.control = new CheckboxField(SaveDialog.describeFile(this.label, this.description), composite);
        this.control.setEnabled(this.checked);
        this.control.setChecked(this.checked && this.dependent);
        this.control.addListener(editorListener);
        return this.control;
    }

    public boolean isSelected() {
        Assertions.checkNotNull(this.control);
        return this.control.isChecked();
    }
}
