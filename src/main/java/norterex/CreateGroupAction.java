/*
 * Context action for the "New Group" entry. When at least one repository or group is selected it
 * asks for a name, and CreateGroupCallback then creates the group and moves the selection into it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CreateGroupAction extends ContextAction<RepositoryStateTracker> {
    final ClientContext repositoryModel;
    private final DialogParent parentWindow;

    public CreateGroupAction(@NotNull RepositoryStateTracker selection, @NotNull ClientContext node, DialogParent window) {
        super(selection);
        this.repositoryModel = node;
        this.parentWindow = window;
        this.setName(DialogStrings.appendEllipsis("New Group"));
        this.register();
    }

    protected boolean isApplicableTo(@NotNull RepositoryStateTracker selection) {
        RevisionSelection versions = selection.getState();
        // Revisions and refs are counted together, so zero repositories and one group still enable
        // the action.
        return versions.getRevisionCount() + versions.getRefCount() > 0;
    }

    protected void performOn(@NotNull RepositoryStateTracker selection) {
        GroupNameDialog dialog = new GroupNameDialog(this.repositoryModel, this.parentWindow);
        dialog.show(new CreateGroupCallback(this, dialog, selection));
    }
}
