/*
 * Context-menu action that closes a Mercurial branch head; the dialog text states that branches
 * are closed, not deleted. It applies to a single log entry. Once the user confirms a dialog
 * naming the entry's revision number, it runs a CloseBranchTask with the selection's root and the
 * entry key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CloseBranchAction extends CommitActionBase {
    final MercurialViewContext context;

    public CloseBranchAction(@NotNull CommitSelectionModel selection, @NotNull MercurialViewContext context) {
        super(selection);
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.context = context;
            // Registration happens only after the context is assigned.
            this.register();
        }
    }

    protected boolean isCloseBranchable(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            GraphRevision entry = selection.getSingleEntry(false);
            // True only when a single entry exists, it has a key and a log entry, no child is
            // flagged, and it belongs to exactly one branch. For instance, an entry on two
            // branches, or one with no log entry, gives false.
            return entry != null && entry.getKey() != null
                ? entry.getLogEntry() != null && !entry.hasFlaggedChild() ? entry.getBranches(false).size() == 1 : false
                : false;
        }
    }

    protected void confirmCloseBranch(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            DialogParent parent = this.context.getDialogParent();
            GraphRevision entry = selection.getSingleEntry(false);
            // Returns without a dialog when the selection does not hold a single entry.
            if (entry == null) {
                return;
            }

            // The entry key is the revision to close. checkNotNull fails if the key is missing, a
            // case isCloseBranchable also excludes.
            TextSource2 revision = Assertions.checkNotNull(entry.getKey());
            RepoState root = selection.getRoot();
            new CheckboxDialog(
                DialogStrings.getDeleteLabel(),
                "Do you want to close head revision " + Assertions.checkNotNull(entry.getLogEntry()).getRevisionNumber() + "?",
                "Mercurial branches are not deleted, but closed.\n\nTo reopen a closed branch switch to this branch and commit.",
                "Close Branch",
                false,
                null,
                parent
            ).show(new CloseBranchTask(this, root, revision));
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.isCloseBranchable((CommitSelectionModel) target);
        }
    }

    @Override
    protected void performOn(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.confirmCloseBranch((CommitSelectionModel) o);
        }
    }
}
