/*
 * Confirmation handler for AddGroupAction: on confirm it creates a group named from the dialog and
 * passes the shared group captured when the action ran.
 */
package norterex;

class AddGroupCallback extends ConfirmOrDeclineAction {
    final GroupNameDialog dialog;
    final RepositoryGroup group;
    final AddGroupAction action;

    AddGroupCallback(AddGroupAction action, GroupNameDialog dialog, RepositoryGroup group) {
        this.action = action;
        this.dialog = dialog;
        this.group = group;
    }

    @Override
    protected void onConfirmed() {
        // group may be null when the selection was empty or spanned different groups.
        this.action.groups.getRootNode().createGroup(this.dialog.getGroupName(), this.group);
    }
}
