/*
 * Button action that confirms the stash dialog with keepWorkingTree set and keepIndex cleared.
 */
package norterex;

class KeepWorkingTreeAction extends UiAction {
    final StashDialog dialog;

    KeepWorkingTreeAction(StashDialog dialog, String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        this.dialog.confirm(false, true);
    }
}
