/*
 * Copies the id of the single selected commit to the clipboard, and is applicable only while a
 * single commit is present in the selection.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyNameAction extends CopyActionBase {
    CopyNameAction(CommitSelectionModel selection, Display display) {
        super(selection, display, null);
    }

    protected boolean hasRevision(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A null single commit makes the action inapplicable, and that condition is what
            // getLabel's checkNotNull depends on.
            return selection.getSingleCommit() != null;
        }
    }

    @Override
    protected String getLabel(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Copies getId(), whereas CopyRevisionIdAction copies the revision's value.
            // checkNotNull fails if no single commit is present.
            return Assertions.checkNotNull(selection.getSingleCommit()).getId();
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.hasRevision((CommitSelectionModel) target);
        }
    }

    @Override
    protected void performOn(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Follows the same path as the inherited performOn, routed through copyToClipboard
            // with this class's label.
            super.copyToClipboard((CommitSelectionModel) o);
        }
    }
}
