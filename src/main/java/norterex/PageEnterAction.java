package norterex;

class PageEnterAction extends Action2 {

    final WizardDialog wizard;

    PageEnterAction(WizardDialog wizard) {
        super();
        this.wizard = wizard;
    }

    /**
     * Handles "finish" button presses.
     */
    @Override
    protected void getIndex() {
        wizard.enterCurrentPage();
    }
}
