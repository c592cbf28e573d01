/*
 * Keeps a button enabled only while the owner's auto-save checkbox is unchecked, and recomputes
 * that state on each selection event it receives.
 */
package norterex;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckboxEnablesButtonListener extends SelectionAdapter
{
	final StashDialogOwner owner;
	final Button button;

	CheckboxEnablesButtonListener(final StashDialogOwner owner, final Button button)
	{
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		// The checkbox is read when the event fires, so checking it disables the button and
		// unchecking enables it again.
		this.button.setEnabled(!this.owner.autoSaveButton.getSelection());
	}
}
