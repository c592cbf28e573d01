/*
 * UI action that closes its dialog with a fixed option code by passing that code to
 * BaseDialog.close when it executes.
 */
package norterex;

public class OptionAction extends UiAction {
    private final int option;
    final BaseDialog dialog;

    public OptionAction(BaseDialog dialog, String name, int option) {
        super();
        this.dialog = dialog;
        this.setName(name);
        this.option = option;
    }

    @Override
    protected void executeAction() {
        dialog.close(option);
    }
}
