/*
 * Opens a rename dialog for the primary selected item, which is either a repository or a
 * repository group. The dialog and the RenameRepositoryHandler both receive this action as their
 * owner. The handler reaches repositoryList and RENAME_LOG through that owner to log the change
 * and apply the new name when it is confirmed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RenameRepositoryAction extends ContextAction {
    /**
     * Package-private so that RenameRepositoryHandler can reach the root node through its owner
     * reference.
     */
    final RepositoryContext3 repositoryList;
    private final DialogParent parentWindow;
    static final Logger2 RENAME_LOG = LoggerFactory.getLogger("norterex.repository.rename");

    public RenameRepositoryAction(@NotNull RepositoryStateTracker stateTracker, @NotNull RepositoryContext3 repositoryList, @NotNull DialogParent parentWindow) {
        super(stateTracker);
        this.repositoryList = repositoryList;
        this.parentWindow = parentWindow;
        register();
    }

    protected boolean isSingleSelection(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        // Exactly one item in total, counting revisions and group refs together.
        return selection.getRevisionCount() + selection.getRefCount() == 1;
    }

    protected boolean hasSelection(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        return selection.getRevisionCount() + selection.getRefCount() > 0;
    }

    protected void showRenameDialog(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        RepositoryNode4 item = selection.getPrimary();
        // Any item that is not a Repository is described as a repository group.
        String noun = item instanceof Repository ? "repository" : "repository group";
        StringBuilder description = new StringBuilder();
        description.append("Provide the new name for the ");
        description.append(noun);
        description.append(".");
        if (item instanceof Repository) {
            // This extra sentence is added only for repositories.
            description.append(" The repository directory will not be renamed.");
        }
        AbstractRenameDialog dialog = new RenameRepositoryDialog(this, item.getName(), "Rename", "Rename " + noun, description.toString(), this.parentWindow);
        // The handler gets the dialog so it can read the new name, and the item so it knows what
        // to rename.
        dialog.show(new RenameRepositoryHandler(this, dialog, item));
    }

    @Override
    protected boolean computeApplicable(@NotNull Object context) {
        return hasSelection((RepositoryStateTracker) context);
    }

    @Override
    protected void performOn(@NotNull Object context) {
        showRenameDialog((RepositoryStateTracker) context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        return isSingleSelection((RepositoryStateTracker) context);
    }
}
