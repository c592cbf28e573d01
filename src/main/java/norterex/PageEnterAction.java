/*
 * Button action whose press makes the wizard call the current page's onFinish.
 */
package norterex;

class PageEnterAction extends UiAction {

    final WizardDialog wizard;

    PageEnterAction(WizardDialog wizard) {
        super();
        this.wizard = wizard;
    }

    /**
     * Handles "finish" button presses.
     */
    @Override
    protected void executeAction() {
        wizard.enterCurrentPage();
    }
}
