/*
 * Menu action whose label is "Branches" plus an ellipsis. Running it hands control back to its
 * BranchSelectionSupport.
 */
package norterex;

class BranchSelectionAction extends UiAction {
	final BranchSelectionSupport owner;

	BranchSelectionAction(BranchSelectionSupport owner) {
		super();
		this.owner = owner;
		this.setName(DialogStrings.appendEllipsis("Branches"));
		this.setToolTip("Select which refs (branches, tags) should be shown.");
	}

	@Override
	protected void executeAction() {
		this.owner.dispatchDummyAction();
	}
}
