/*
 * Named UI action that, when run, passes the boolean fixed at construction to
 * MergeBranchDialog.applyOption for its dialog.
 */
package norterex;

class BooleanAction extends UiAction {
    private final boolean createCommit;
    final MergeBranchDialog dialog;

    public BooleanAction(MergeBranchDialog dialog, String name, boolean value) {
        super();
        this.dialog = dialog;
        createCommit = value;

        // The name is set after the dialog and value are stored.
        setName(name);
    }

    @Override
    protected void executeAction() {
        MergeBranchDialog.applyOption(dialog, createCommit);
    }
}
