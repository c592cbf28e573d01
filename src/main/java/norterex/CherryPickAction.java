/*
 * Context-menu action that cherry-picks one selected commit onto HEAD after the user confirms. It
 * is enabled only for a log of the repository root where the inherited rules also allow it, and
 * applicable only to a single entry without a flagged child. On perform, an excluded repository
 * root is skipped without a dialog. Otherwise a confirmation dialog is shown whose confirm path
 * runs a CherryPickTask carrying the root and the commit's revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CherryPickAction extends CommitActionBase {
    final MercurialViewContext context;

    public CherryPickAction(@NotNull CommitSelectionModel selection, @NotNull MercurialViewContext context) {
        super(selection);
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.context = context;
            // Registration runs last, after the context field has been assigned.
            this.register();
        }
    }

    protected boolean isCherryPickable(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            GraphRevision entry = selection.getSingleEntry(false);
            // Example: one selected entry whose child is flagged gives false, as does a selection
            // that yields no single entry.
            return entry != null && !entry.hasFlaggedChild();
        }
    }

    protected void confirmCherryPick(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            RepoState root = selection.getRoot();
            if (!HgRepositoryStateCheck.isExcluded(root, this.context)) {
                // Assumes a single commit is selected, as isCherryPickable requires. checkNotNull
                // fails otherwise.
                TextSource2 revision = Assertions.checkNotNull(selection.getSingleCommit()).getRevision();
                new CheckboxDialog(
                    CherryPickTexts.rawName(),
                    "Do you want to cherry-pick?",
                    "This will cherry-pick the selected commit onto your HEAD.",
                    CherryPickTexts.menuName(),
                    false,
                    null,
                    this.context.getDialogParent()
                ).show(new CherryPickTask(this, root, revision));
            }
        }
    }

    protected boolean isAvailableFor(@NotNull CommitSelectionModel selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A log of a path below the root disables the action before the inherited availability
            // rules are consulted.
            return !selection.getRepo().isRoot() ? false : super.computeApplicable(selection);
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.isCherryPickable((CommitSelectionModel) target);
        }
    }

    /**
     * Delegates to isAvailableFor, which in turn calls the inherited computeApplicable, so the
     * root check is layered on top of the base rule rather than replacing it.
     */
    @Override
    protected boolean computeApplicable(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            return this.isAvailableFor((CommitSelectionModel) o);
        }
    }

    @Override
    protected void performOn(@NotNull Object o) {
        if (o == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.confirmCherryPick((CommitSelectionModel) o);
        }
    }
}
