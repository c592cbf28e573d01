package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A labelled combo box whose value the user picks from the list or types in.
 */
public class SettingField extends FormField {

	@NotNull
	private final Combo combo;

	public SettingField(@Nullable String labelText, @NotNull Composite parent) {
		super(labelText, parent);
		combo = WidgetFactory.createSelectAllCombo(parent);
		attachEditor(this, combo);
		// Picking an item and typing both count as a change of the value.
		combo.addListener(org.eclipse.swt.SWT.Modify, event -> fireChanged());
	}

	@Override
	@NotNull
	public Control getControl() {
		return combo;
	}

	/**
	 * Replaces the list; a non-empty list starts with its first item selected.
	 */
	public void setItems(@Nullable List items) {
		if (items == null) {
			items = Collections.emptyList();
		}
		final String[] strings = (String[]) items.toArray(new String[items.size()]);
		combo.setItems(strings);
		if (strings.length > 0) {
			combo.select(0);
		}
	}

	public int getItemCount() {
		return combo.getItemCount();
	}

	/**
	 * @return the index of the selected item, or -1 when the text matches no item
	 */
	public int getSelectedIndex() {
		return combo.getSelectionIndex();
	}

	public void select(int index) {
		combo.select(index);
	}

	@NotNull
	public String getText() {
		return combo.getText();
	}

	public void setText(@NotNull String text) {
		combo.setText(text);
	}

	/**
	 * @return the trimmed text, or null when it is empty
	 */
	@Nullable
	public String getValue() {
		return TextUtils.emptyToNull(combo.getText().trim());
	}

	/**
	 * Without a drop-down the field keeps its text but offers no list to pick from.
	 */
	public void setDropDownVisible(boolean visible) {
		if (!visible) {
			final String text = combo.getText();
			combo.removeAll();
			combo.setText(text);
		}
	}

	/**
	 * Calls the listener when the user picks an item from the list.
	 */
	public void addSelectionListener(@NotNull Consumer<SelectionEvent> listener) {
		combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(listener));
	}

	/**
	 * Keeps the combo at the width it needs now, so later longer items do not widen the layout.
	 */
	public void cachePreferredSize() {
		Layouts.cachePreferredSize(combo);
	}
}
