/*
 * Shows each list item by the title of its BranchName: toLabel casts the value and delegates to
 * getBranchName, and either method throws rather than return null when the branch or its title is
 * null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

final class BranchViewer extends ObjectListField {
    BranchViewer(String label, Composite composite) {
        super(label, composite);
    }

    protected @NotNull String getBranchName(@NotNull BranchName branch) {
        if (branch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            String name = branch.getTitle();
            if (name == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return name;
            }
        }
    }

    @Override
    protected @NotNull String toLabel(@NotNull Object value) {
        if (value == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Every item in this list must be a BranchName; any other value fails this cast with a
            // ClassCastException.
            String name = this.getBranchName((BranchName) value);
            if (name == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return name;
            }
        }
    }
}
