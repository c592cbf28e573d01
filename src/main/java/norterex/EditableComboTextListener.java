/*
 * Compares the combo's text with the last text it saw. On a real change it drops the owner's saved
 * selection and fires a change once restoreSelection is set.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class EditableComboTextListener implements ModifyListener {

	private String lastText;
	final TagNameField owner;

	EditableComboTextListener(TagNameField owner) {
		this.owner = owner;
	}

	@Override
	public void modifyText(ModifyEvent event) {
		// ignore notifications that do not change the text
		if (Objects.equals(lastText, owner.getRawText())) {
			return;
		}
		// Clearing it keeps a later focus-in from reapplying an old range to new text.
		owner.savedSelection = null;
		lastText = owner.getRawText();
		if (owner.restoreSelection) {
			owner.fireChanged();
		}
	}

}
