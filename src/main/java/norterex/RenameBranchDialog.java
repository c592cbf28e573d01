/*
 * Rename dialog for branches whose name field filters typed text through BranchNameVerifyListener.
 * Its accept step rejects a missing or unchanged name by throwing ValidationException2, and
 * otherwise adds the new name to the branch set and selects it there.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RenameBranchDialog extends AbstractRenameDialog {
    private final RefRepository refRepository;

    public RenameBranchDialog(String oldName, RefRepository refRepository, String caption, String message, @NotNull DialogParent defaultButtonTip) {
        super(oldName, BranchStrings.getRenameText(), caption, message, defaultButtonTip);
        if (defaultButtonTip == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        this.refRepository = refRepository;
    }

    @Override
    protected TextEntryField createNameField(String oldName, Composite parent) {
        TextEntryField field = super.createNameField(oldName, parent);
        // The listener is attached to the text control created by the base class, so every edit of
        // the name passes through sanitizing.
        field.ensureTextControl().addVerifyListener(new BranchNameVerifyListener(this));
        return field;
    }

    @Override
    protected void applyRename(@Nullable String newName, @NotNull String oldName) throws ValidationException2 {
        if (oldName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // A null name or one equal to oldName fails, e.g. leaving "main" as "main" throws, so the
        // branch set is touched only for a real change.
        if (newName == null || Objects.equals(newName, oldName)) {
            throw new ValidationException2();
        }
        this.refRepository.addEntry(newName);
        this.refRepository.select(newName);
    }
}
