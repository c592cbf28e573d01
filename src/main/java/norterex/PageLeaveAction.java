package norterex;

/**
 * Simple class to handle next button presses.
 */
class PageLeaveAction extends UiAction {

    final WizardDialog wizard;

    PageLeaveAction(WizardDialog wizard) {
        super();
        this.wizard = wizard;
    }

    /**
     * Next press lets the current page handle onNext rather than switching pages directly.
     */
    @Override
    protected void executeAction() {
        wizard.leaveCurrentPage();
    }
}
