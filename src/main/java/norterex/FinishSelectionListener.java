/*
 * Re-syncs the dialog's message editor with the radio selection whenever the finish mode changes.
 */
package norterex;

class FinishSelectionListener implements SelectionListener2 {

	final FinishFeatureDialog dialog;


	FinishSelectionListener(FinishFeatureDialog container) {

		this.dialog = container;
	}


	@Override
	public void selectionChanged() {

		this.dialog.updateIntegration();
	}
}
