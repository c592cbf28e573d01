/*
 * Swaps the item lists and the current selections between the dialog's From and To fields, then
 * lays out the panel again.
 */
package norterex;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

class SwapCombosAction extends UiAction {
	final Composite panel;
	final SelectCommitsDialog dialog;

	SwapCombosAction(SelectCommitsDialog dialog, String label, Composite panel) {
		super(label);

		this.panel = panel;
		this.dialog = dialog;
	}

	@Override
	protected void executeAction() {
		// Both fields' items and selections are copied before either field is changed, because
		// setting items on one side first would lose the values the other side needs.
		ArrayList leftItems = new ArrayList(this.dialog.fromCombo.getItems());
		Titled leftSelected = (Titled) this.dialog.fromCombo.getSelectedItem();
		ArrayList rightItems = new ArrayList(this.dialog.toCombo.getItems());
		Titled rightSelected = (Titled) this.dialog.toCombo.getSelectedItem();

		this.dialog.fromCombo.setItems(rightItems);
		this.dialog.fromCombo.select(rightSelected);
		this.dialog.toCombo.setItems(leftItems);
		this.dialog.toCombo.select(leftSelected);

		this.panel.layout();
	}
}
