/*
 * Dialog button action that adds the branch and also checks it out, by calling performAdd(true) on
 * its dialog.
 */
package norterex;

class AddAndCheckoutAction extends UiAction {
    final AddBranchDialog dialog;

    AddAndCheckoutAction(AddBranchDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        this.dialog.performAdd(true);
    }
}
