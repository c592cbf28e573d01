/*
 * List field whose labels come from BranchName titles. toLabel casts each element to BranchName
 * and delegates to nameOf, so an element of any other type fails the cast with a
 * ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RepositoryNameProvider extends ObjectListField {
    final PullRequestCreateDialog owner;

    RepositoryNameProvider(PullRequestCreateDialog owner, String text, Composite parent) {
        super(text, parent);
        this.owner = owner;
    }

    @NotNull
    protected String nameOf(@NotNull BranchName branchName) {
        if (branchName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            String value = branchName.getTitle();
            // A null title becomes an IllegalStateException rather than being passed on as a
            // label.
            if (value == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return value;
            }
        }
    }

    @Override
    @NotNull
    protected String toLabel(@NotNull Object element) {
        if (element == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            String label = this.nameOf((BranchName)element);
            if (label == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return label;
            }
        }
    }
}
