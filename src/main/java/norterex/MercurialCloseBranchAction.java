/*
 * Action that closes the selected branch, or one head of it, after confirmation. computeApplicable
 * needs a single bookmark entry whose branch has at least one head. isApplicableTo also needs a
 * clean working copy or a snapshot with bookmarks. confirmCloseBranch uses the only head of a
 * one-head branch, or the selected head revision when there are several. It then shows a dialog
 * whose CloseBranchTask2 runs the close.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MercurialCloseBranchAction extends MercurialActionBase {
    /**
     * When true, the Delete key is bound at construction and later setKeystroke calls are ignored.
     */
    private final boolean locked;

    public static boolean hasBranchHeads(RepoSnapshot snapshot) {
        BranchItem state = snapshot.getSingleBookmark();
        return state != null && state.getBranch().getHeads().size() > 0;
    }

    public static void confirmCloseBranch(RepoSnapshot snapshot, CommandHost host, DialogParent parent) {
        RepositoryRoot repository = snapshot.getCommit();
        BranchItem state = Assertions.checkNotNull(snapshot.getSingleBookmark());
        BranchInfo branch = state.getBranch();
        TextSource2 headRevision = state.getRevision();
        Integer headNumber = state.getOrder();
        List heads = branch.getHeads();
        // Callers are expected to have checked hasBranchHeads, so an empty head list is an
        // assertion failure.
        Assertions.check(heads.size() > 0);
        TextSource2 revision;
        String label;

        if (heads.size() == 1) {
            revision = ((BranchHead) heads.get(0)).getRevision();
            label = "branch '" + branch.getName().getDisplayName() + "'";
            // With one head, a selected head revision, if any, must be that same object.
            Assertions.check(headRevision == null || headRevision == revision);
        } else {
            // With several heads and no specific head revision there is no single revision to
            // close, so an error is shown and no dialog opens. With a revision, for example order
            // 2, the label reads "head revision 2".
            if (headRevision == null) {
                Dialogs.showErrorAsync(DialogStrings.getDeleteLabel(), "You can\'t close a branch consisting of multiple heads.", "Instead of closing an entire branch, go to the Log and close individual heads there.", false, parent);
                return;
            }

            revision = headRevision;
            label = "head revision " + headNumber;
        }

        new CheckboxDialog(DialogStrings.getDeleteLabel(), "Do you want to close " + label + "?", "Mercurial branches are not deleted, but closed.\n\nTo reopen a closed branch switch to this branch and commit.", "Close Branch", false, null, parent).show(new CloseBranchTask2(host, repository, revision));
    }

    public MercurialCloseBranchAction(@NotNull HgRepositorySelection selectable, @NotNull MercurialViewContext mercurialViewContext, boolean locked) {
        super(selectable, mercurialViewContext);
        this.locked = locked;
        this.register();
        if (locked) {
            // super is called directly because this class's override would drop the keystroke when
            // locked.
            super.setKeystroke(Accelerator.of(0, SWT.DEL));
        }

    }

    @Override
    public void setKeystroke(@Nullable Accelerator accelerator) {
        if (!this.locked) {
            super.setKeystroke(accelerator);
        }

    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        return hasBranchHeads(selection.getBranchModel());
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        RepoSnapshot snapshot = selection.getBranchModel();
        // A branch must be picked; a dirty working copy disables closing unless the snapshot has
        // bookmarks.
        return hasBranchHeads(snapshot) && (!snapshot.isDirty() || snapshot.hasBookmarks());
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        confirmCloseBranch(selection.getBranchModel(), this.context.getSettings(), this.context.getDialogParent());
    }
}
