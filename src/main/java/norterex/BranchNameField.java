/*
 * Shows branch names in a list field by labelling each item with its BranchName title. toLabel
 * casts each item to BranchName and throws IllegalStateException if the title is null, so the
 * field's items must be BranchName values with non-null titles.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class BranchNameField extends ObjectListField {
    final CreateWorktreeDialog dialog;

    BranchNameField(CreateWorktreeDialog createWorktreeDialog, String label, Composite composite) {
        super(label, composite);

        dialog = createWorktreeDialog;
    }

    @NotNull
    protected String getBranchName(@NotNull BranchName item) {
        String s;
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            s = item.getTitle();
            if (s == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return s;
            }
        }
    }

    /**
     * Any item that is not a BranchName fails here with ClassCastException.
     */
    @Override
    @NotNull
    protected String toLabel(@NotNull Object obj) {
        String s;
        if (obj == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            s = this.getBranchName((BranchName) obj);
            if (s == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return s;
            }
        }
    }
}
