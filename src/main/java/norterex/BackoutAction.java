/*
 * Offers a backout of one selected commit. Availability checks that the model's repository path is
 * the root and that the selection has a single usable entry. Running it shows a checkbox dialog
 * and hands it a BackoutJob that holds this action, the root and the revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BackoutAction extends CommitActionBase<CommitSelectionModel> {

    final MercurialViewContext settings;

    public BackoutAction(@NotNull CommitSelectionModel model, @NotNull MercurialViewContext settings) {
        super(model);
        assert model != null;
        assert settings != null;

        this.settings = settings;

        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull CommitSelectionModel model) {
        assert model != null;

        final GraphRevision entry = model.getSingleEntry(false);
        // getSingleEntry(false) yields null unless exactly one entry with a non-null comparator is
        // selected, so this also needs an unflagged child and an attached commit.
        return entry != null && !entry.hasFlaggedChild() && model.getSingleCommit() != null;
    }

    @Override
    protected void performOn(@NotNull CommitSelectionModel model) {
        assert model != null;

        final RepoState root = model.getRoot();
        // When the root is excluded, the action returns quietly and shows no dialog.
        if (HgRepositoryStateCheck.isExcluded(root, this.settings))
            return;

        final TextSource2 commit = Assertions.checkNotNull(model.getSingleCommit()).getRevision();
        new CheckboxDialog(RevertTexts.rawName(), "Do you want to backout?", "This will backout (revert) the selected commit onto your HEAD.", RevertTexts.menuName(), false, null, this.settings.getDialogParent()).show(new BackoutJob(this, root, commit));
    }

    @Override
    protected boolean computeApplicable(@NotNull CommitSelectionModel model) {
        assert model != null;

        // A non-root repository path is rejected here, before the base class check runs.
        if (!model.getRepo().isRoot())
            return false;

        return super.computeApplicable(model);
    }
}
