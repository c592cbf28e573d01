package norterex;

/**
 * Simple class to handle back button presses.
 */
class BackAction extends UiAction {

    final WizardDialog wizard;

    BackAction(WizardDialog wizard) {
        super();
        this.wizard = wizard;
    }

    /**
     * Back press moves to the previous page.
     */
    @Override
    protected void executeAction() {
        wizard.previous();
    }
}
