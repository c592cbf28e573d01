/*
 * Decides when submodule synchronization is offered and opens its confirmation dialog. With a
 * single selected item, execute targets that submodule. Otherwise it targets the repository item
 * from the view status with a null submodule, which SubmoduleUpdateTask treats as "sync all".
 * EditSubmoduleRunnable reads the context, repository and callback fields from this action when
 * the dialog is confirmed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action to synchronize the selected submodule or all submodules of a repository.
 */
public final class SubmoduleSyncAction extends RepositoryAction {

    /**
     * States in which a selected submodule may be synchronized; DIVERGED is not listed.
     */
    private static final Set UPDATABLE_STATES = SubmoduleStatusType.setOf(SubmoduleStatusType.CLEAN, SubmoduleStatusType.MODIFIED, SubmoduleStatusType.UNINITIALIZED, SubmoduleStatusType.MISSING, SubmoduleStatusType.CONFLICTING, SubmoduleStatusType.UNTRACKED_CONTENT, SubmoduleStatusType.OLD_COMMITS, SubmoduleStatusType.NEW_COMMITS);
    final BranchCallback repository;
    final MenuItemNamer callback;


    public SubmoduleSyncAction(ViewActionContext context, @NotNull BranchCallback branch, @NotNull MenuItemNamer callback) {
        super(context);

        this.repository = branch;
        this.callback = callback;
    }


    @Override
    public boolean canExecute(@NotNull RepoView repoView) {
        GitRepoSnapshot head = repoView.getHead();
        if (head != null && !head.isEmpty()) {
            // A repository item in the view status enables the action even without a selection,
            // since execute then syncs all submodules.
            if (repoView.getStatus().getItem() != null) {
                return true;
            }
            FileSelection selection = repoView.getSelection();

            ItemDetail detail = selection.getSingle();
            // A removed index entry, or a selection without any path in UPDATABLE_STATES, keeps
            // the action disabled.
            return detail != null && detail.getKey() != IndexStatusType.REMOVED && selection.hasPathsOf(UPDATABLE_STATES);
        } else {
            return false;
        }
    }


    @Override
    public void execute(@NotNull RepoView repoView) {
        ItemDetail selectedItem = repoView.getSelection().getSingle();
        DialogParent monitor = super.context.getDialogParent();

        String title;
        String message;
        String url;
        GitRepoSnapshot status;
        UnixPath submodule;

        if (selectedItem != null) {
            title = SubmoduleTexts.syncQuestionTitle(selectedItem.getRelativePath());
            message = SubmoduleTexts.syncEntryText();
            url = SubmoduleTexts.pullSingleLabel();

            KeyedSource keyedSource = selectedItem.getPath();
            status = keyedSource.getSource();
            submodule = keyedSource.getRepoPath();
        } else {
            // With no single selection, canExecute could only have passed through the status item,
            // and checkNotNull enforces that.
            RepoItem item = Assertions.checkNotNull(repoView.getStatus().getItem());
            title = SubmoduleTexts.syncAllTitle();
            message = SubmoduleTexts.syncEntriesText();
            url = SubmoduleTexts.pullAllLabel();

            status = item.getCommit();
            submodule = null;
        }

        SubmoduleEditDialog dialog = new SubmoduleEditDialog(title, message, url, monitor);
        dialog.show(new EditSubmoduleRunnable(this, dialog, status, submodule));
    }
}
