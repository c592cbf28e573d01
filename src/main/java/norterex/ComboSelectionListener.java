/*
 * Forwards each combo selection event to the owning field's fireChanged.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

	final ComboBoxField owner;

	ComboSelectionListener(ComboBoxField owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.fireChanged();
	}

}
