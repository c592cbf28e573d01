/*
 * Edits a string property in the property dialog. createEditorPanel builds either a combo box over
 * the property's choices or a plain text field, filled with the current value. saveValue writes
 * the chosen field's text back to the property. createEditorPanel must run before saveValue, since
 * saveValue reads whichever field was built.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

final class StringValueEditor extends PropertyEditor {
	private final StringProperty owner;
	private TagNameField comboEditor;
	private TextEntryField textEditor;

	public StringValueEditor (StringProperty owner) {
		this.owner = owner;
	}

	@Override
	public GridLayoutHelper createEditorPanel (final EditPropertyDialog editor, Composite parent) {
		String value = owner.getValue();
		List<String> choices = owner.getChoices();
		String defaultValue = owner.getDefaultValue();

		// offer the default value as first choice if it is missing
		if (defaultValue.length() > 0 && !choices.contains(defaultValue)) {
			// The copy keeps the property's own list unchanged. Choices [a, b] with default c
			// become [c, a, b].
			choices = new ArrayList<String>(choices);
			choices.add(0, defaultValue);
		}

		AbstractTextField entryField;
		// The combo is used whenever any choice exists, including a list whose only entry is a
		// non-empty default.
		if (choices.size() > 0) {
			comboEditor = new TagNameField("Value", parent);
			comboEditor.setVisibleItemCount(25);
			comboEditor.setDefaultValue("");
			comboEditor.setItems(choices, value);

			entryField = comboEditor;
		} else {
			textEditor = new TextEntryField("Value", false, parent);
			textEditor.setValue(value);
			textEditor.setVisibleLength(25);
			textEditor.setHint("");

			entryField = textEditor;
		}

		GridLayoutHelper helper = new GridLayoutHelper(parent);
		// No margins or spacing: the label column, its padding and the growing field column.
		helper.addColumnScaled();
		helper.addColumnPadding();
		helper.addColumnGrow();
		helper.addRowFixed();
		helper.placeItem(entryField, 0, 0);

		return helper;
	}

	@Override
	public void saveValue () {
		String value;

		if (comboEditor != null) {
			value = comboEditor.getRequiredText();
		} else if (textEditor != null) {
			value = textEditor.getRequiredText();
		} else {
			throw new RegistrationException();
		}

		owner.setValue(value);
	}
}
