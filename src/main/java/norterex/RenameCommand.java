/*
 * Renames one tracked directory or one selected file through a rename dialog and a queued move
 * task. A selected item must not be a repository and must be tracked. Without an item, the single
 * selected entry must have no detail and an index state of added, modified or unchanged.
 * Visibility and priority follow the same split between item and selection.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RenameCommand extends RepositoryAction {
    private static final Set allowedStates;
    private static final Set allowedKinds;
    private final WindowStateProvider windowState;

    public RenameCommand(WindowStateProvider windowState, ViewActionContext context) {
        super(context);
        this.windowState = windowState;
    }

    @Override
    public boolean canExecute(@NotNull RepoView view) {
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            return !item.getPath().getKind().isRepository() && allowedKinds.contains(item.getFileStatus());
        } else {
            ItemDetail detail = view.getSelection().getSingle();
            return detail != null && detail.getDetail() == null && allowedStates.contains(detail.getKey());
        }
    }

    @Override
    public void execute(@NotNull RepoView view) {
        DialogParent dialogParent = this.context.getDialogParent();
        Changeset changeset;
        String what;
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            changeset = item.getPath();
            what = "directory";
        } else {
            // Without an item, a single selected file is required, and the assertion rejects a
            // missing one.
            changeset = Assertions.checkNotNull(view.getSelection().getSingleFile());
            what = "file";
        }

        // The dialog starts from the repository-relative path, and the word directory or file
        // fills its title and prompt.
        AbstractRenameDialog dialog = new RenameDialog(changeset.getRepoPath().getPath(), what, dialogParent);
        dialog.setSettings("rename", this.windowState);
        dialog.show(new RenameCallback(this, dialog, changeset));
    }

    @Override
    public boolean isVisible(@NotNull RepoView view) {
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            return !item.getPath().getKind().isRepository();
        }

        return view.getSelection().hasItems();
    }

    @Override
    public int getPriority(@NotNull RepoView view) {
        RepoItem item = view.getStatus().getItem();
        if (item != null) {
            // Returns 1 for a non-repository item or a single selected file, and -1 otherwise.
            return !item.getPath().getKind().isRepository() ? 1 : -1;
        }

        return view.getSelection().getSingleFile() != null ? 1 : -1;
    }

    static {
        allowedStates = IndexStatusType.setOf(new IndexStatusType[]{IndexStatusType.ADDED, IndexStatusType.MODIFIED, IndexStatusType.UNCHANGED});
        allowedKinds = FileStatus6.setOf(new FileStatus6[]{FileStatus6.TRACKED});
    }
}
