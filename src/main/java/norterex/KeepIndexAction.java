/*
 * Button action that confirms the stash dialog with keepIndex set and keepWorkingTree cleared.
 */
package norterex;

class KeepIndexAction extends UiAction {
    final StashDialog dialog;

    KeepIndexAction(StashDialog dialog, String text) {
        super(text);
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        this.dialog.confirm(true, false);
    }
}
