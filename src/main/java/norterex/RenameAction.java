/*
 * UI action that renames one file or one directory from the selection. computeApplicable requires
 * a single list item with an added, modified or unchanged status, or else a single tracked
 * directory entry. isApplicableTo accepts a single directory entry that is not a repository, or
 * else a single list item. performOn prefers the directory entry and opens a RenameDialog on its
 * repository path with settings under rename. A RenameTask then runs the rename once the dialog is
 * confirmed.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RenameAction extends MercurialActionBase {
    /** Statuses under which a file can be renamed. */
    private static final Set FILE_KINDS = StatusType.setOf(
            StatusType.ADDED,
            StatusType.MODIFIED,
            StatusType.UNCHANGED);

    /** Statuses under which a directory can be renamed. */
    private static final Set DIRECTORY_KINDS = FileStatus.of(FileStatus.TRACKED);

    private final WindowStateProvider layoutStore;

    /**
     * register runs only after layoutStore is assigned; these arguments are not null-checked.
     */
    public RenameAction(HgRepositorySelection selection, WindowStateProvider context3, MercurialViewContext mt) {
        super(selection, mt);
        this.layoutStore = context3;
        register();
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            FileChange singleChange = selection
                    .getListModel().getSingleItem();
            // The file list is checked first here, while performOn and isApplicableTo check the
            // directory entry first.
            if (singleChange != null) {
                return FILE_KINDS.contains(singleChange
                        .getStatusType());
            } else {
                LocalChange singleCommit = selection
                        .getDirectoryModel().getSingle();
                return singleCommit != null && DIRECTORY_KINDS
                        .contains(singleCommit.getFileStatus());
            }
        }
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            DialogParent parent = this.context.getDialogParent();
            LocalChange singleCommit = selection
                    .getDirectoryModel().getSingle();
            Changeset changeset;
            String what;
            if (singleCommit != null) {
                changeset = singleCommit.getStatus();
                what = "directory";
            } else {
                // With no single directory entry, the changeset comes from the list model's single
                // model and is passed through checkNotNull.
                changeset = Assertions
                        .checkNotNull(selection.getListModel()
                                .getSingleModel());
                what = "file";
            }

            AbstractRenameDialog dialog = new RenameDialog(changeset
                    .getRepoPath().getPath(), what, parent);
            dialog.setSettings("rename",
                    this.layoutStore);
            dialog.show(new RenameTask(this, dialog, changeset));
        }
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            LocalChange singleCommit = selection
                    .getDirectoryModel().getSingle();
            if (singleCommit != null) {
                // A single directory entry is refused when its changeset kind reports
                // isRepository.
                return !singleCommit.getStatus().getKind().isRepository();
            } else {
                Selection files = selection
                        .getListModel();
                return files.isSingle();
            }
        }
    }
}
