/*
 * Button action that continues startup by closing the owning update-check dialog with close code
 * 2.
 */
package norterex;

class SkipButton extends UiAction {
    final UpdateCheckDialog dialog;

    SkipButton(UpdateCheckDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    @Override
    protected void executeAction() {
        dialog.continueStartup();
    }
}
