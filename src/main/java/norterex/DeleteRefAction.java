package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the single selected bookmark of a Mercurial repository after the user confirms it.
 * Branches are not deleted but closed, which the close-branch action does.
 */
public final class DeleteRefAction extends MercurialActionBase {

    public DeleteRefAction(@NotNull BranchSelectorFactory branchSelectorFactory, @NotNull HgRepositorySelection selection,
                           @NotNull MercurialViewContext viewContext) {
        super(selection, viewContext);
        register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        return selection.getBranchModel().getSingleFile() != null;
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        RepoSnapshot snapshot = selection.getBranchModel();
        BookmarkNode bookmark = Assertions.checkNotNull(snapshot.getSingleFile());
        RefName name = bookmark.getBookmark().getName();
        new CheckboxDialog(DialogStrings.getDeleteLabel(), "Do you want to delete bookmark '" + name.getShortName() + "'?", "Only the bookmark is deleted; its commits stay.", "Delete", true, null, context.getDialogParent())
                .show(new DeleteBookmarkTask(context.getSettings(), snapshot.getCommit(), name));
    }
}
