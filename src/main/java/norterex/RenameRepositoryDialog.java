/*
 * A rename dialog that adjusts the trimming of its name field and rejects a rename that changes
 * nothing. applyRename only validates the input; the rename itself is done by
 * RenameRepositoryHandler.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RenameRepositoryDialog extends AbstractRenameDialog {
    final RenameRepositoryAction owner;

    RenameRepositoryDialog(RenameRepositoryAction owner, String name, String button, String title2, String message, DialogParent parent) {
        super(name, button, title2, message, parent);
        this.owner = owner;
    }

    @Override
    protected TextEntryField createNameField(String name, Composite parent) {
        TextEntryField field = super.createNameField(name, parent);
        field.setTrimming(false, true);
        return field;
    }

    @Override
    protected void applyRename(@Nullable String oldname, @NotNull String newname) throws ValidationException2 {
        // Only a changed name is accepted
        if(oldname == null || newname.equals(oldname)) {
            // A null old name is rejected as well, and the exception carries no message.
            throw new ValidationException2();
        }
    }
}
