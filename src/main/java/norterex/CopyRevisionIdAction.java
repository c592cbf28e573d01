/*
 * Copies the revision value of the single selected commit to the clipboard, and is applicable only
 * while a single commit is present in the selection.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyRevisionIdAction extends CopyActionBase {
    CopyRevisionIdAction(CommitSelectionModel selection, Display display) {
        super(selection, display, null);
    }

    protected boolean hasRevision(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Applicability hinges on a non-null single commit, which is what lets getLabel
            // dereference it.
            return selection.getSingleCommit() != null;
        }
    }

    @Override
    protected String getLabel(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Takes the value of the commit's revision object, not the id that CopyNameAction
            // copies. checkNotNull fails when no single commit is present.
            return Assertions.checkNotNull(selection.getSingleCommit()).getRevision().getValue();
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
            // Calls the base copyToClipboard, which asks getLabel above for the text.
            super.copyToClipboard((CommitSelectionModel) o);
        }
    }
}
