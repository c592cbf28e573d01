/*
 * Supplies the rename dialog's single-line path field and the check on the entered path, with
 * wording built from the kind of item.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RenameDialog extends AbstractRenameDialog {
    public RenameDialog(String path, String what, DialogParent parent) {
        super(path, "Rename", "Rename the " + what, "Enter the new path and name of the " + what + ".", parent);
    }

    @Override
    protected TextEntryField createNameField(String path, Composite parent) {
        TextEntryField field = TextEntryField.createSingleLine("Path", parent);
        field.setVisibleLength(30);
        field.setValue(path);
        // preselect the file name without its extension
        int start = path.lastIndexOf(47) + 1;
        // If this lastIndexOf finds nothing, or finds a position no later than start, the
        // selection runs from start to the end of the path instead.
        int end = path.lastIndexOf(46);
        field.setSelection(start, end > start ? end : path.length());
        return field;
    }

    @Override
    protected void applyRename(@Nullable String path, @NotNull String name) throws ValidationException2 {
        // A null or unchanged entry throws without a message; a changed entry must also be a valid
        // UnixPath.
        if (path != null && !name.equals(path)) {
            if (!UnixPath.isValid(path)) {
                throw new ValidationException2("No valid path specified.");
            }
        } else {
            throw new ValidationException2();
        }
    }
}
