/*
 * Editable combo field whose caret or selection range is stored in savedSelection and applied to
 * the combo when it has focus, either immediately or on the next focus-in. A modify listener
 * clears the stored range whenever the text really changes and, once onFinish has run, fires the
 * field's change. setItems replaces the list between lock and release of the change notifier,
 * keeping the caret when the text stays the same.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagNameField extends AbstractTextField {

	private final Combo combo;
	/**
	 * False until onFinish runs; before that, text edits do not fire a change.
	 */
	boolean restoreSelection;
	/**
	 * Null when there is nothing to apply; set by setSelection and cleared by the modify listener.
	 */
	Point savedSelection;

	public TagNameField(@Nullable String labelText, @NotNull Composite container) {
		super(labelText, container);
		if (container == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		combo = createCombo(container);
		attachEditor(this, combo);
		setVisibleItemCount(20);
		setDefaultValue(" \t\r\n");
	}

	@Override
	public final void setValue(@Nullable String value) {
		TextFieldSupport.setComboTextAndSelect(value, combo);
	}

	@Override
	protected String getRawText() {
		return combo.getText();
	}

	@SuppressWarnings({"ConstantConditions"})
	@NotNull public Combo getCombo() {
		Combo combo = this.combo;
		if (combo == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return combo;
	}

	@SuppressWarnings({"ConstantConditions"})
	@Override
	@NotNull public Control getControl() {
		Combo combo = this.combo;
		if (combo == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return combo;
	}

	@Override
	protected void onFinish() {
		restoreSelection = true;
	}

	@Override
	public boolean grabsHorizontalSpace() {
		return true;
	}

	@Override
	protected void onEnabledChanged() {
		boolean enabled = isEnabled();
		if (label != null) {
			label.setEnabled(enabled);
		}
		combo.setEnabled(enabled);
	}

	/**
	 * Selects the item from the drop-down list that has the given text,
	 * if such an item exists. Otherwise, changes the text field instead.
	 *
	 * @param text the item to select (in case-sensitive comparison)
	 */
	public void selectItem(@NotNull String text) {
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		String[] items = combo.getItems();
		// The comparison is exact and case-sensitive, and with duplicate items the first match is
		// selected.
		for (int i = 0, length = items.length; i < length; ++i) {
			if (Objects.equals(items[i], text)) {
				combo.select(i);
				return;
			}
		}
		combo.setText(text);
	}

	public void setVisibleItemCount(int itemCount) {
		DpiUtil.setComboWidthChars(itemCount, combo);
	}

	public void setItems(@NotNull List items, @Nullable String activeValue) {
		if (items == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		getChangeNotifier().lock();
		try {
			int selectionIndex = -1;
			if (activeValue != null) {
				// Keeps the caret only when activeValue is the current non-empty text and no range
				// is selected, that is, when start equals end.
				if (activeValue.length() > 0 && activeValue.equals(getRequiredText())) {
					Point selection = combo.getSelection();
					if (selection.x == selection.y) {
						selectionIndex = selection.x;
					}
				}
			} else if (items.size() > 0) {
				// With no active value, the first item becomes the text and no caret is kept.
				activeValue = (String)items.get(0);
			} else {
				// With no active value and no items, the current text is kept, with its caret if
				// there was text or the old list was non-empty.
				activeValue = getRequiredText();
				if (activeValue.length() > 0 || combo.getItemCount() > 0) {
					Point selection = combo.getSelection();
					if (selection.x == selection.y) {
						selectionIndex = selection.x;
					}
				}
			}
			combo.setItems((String[])items.toArray(new String[items.size()]));
			if (selectionIndex >= 0) {
				// setSelection must follow setText, because the modify listener clears
				// savedSelection when the text changes. Example: text "div" with the caret at 2
				// and activeValue "div" ends with the new items, text "div" and a saved caret at
				// (2, 2).
				combo.setText(activeValue);
				setSelection(selectionIndex, selectionIndex);
			} else {
				setValue(activeValue);
			}
		} finally {
			// Release in finally unlocks the notifier even if filling the combo throws.
			getChangeNotifier().release();
		}
	}

	public void addItem(@NotNull String item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		combo.add(item);
	}

	public void setSelection(int begin, int end) {
		// The range is always stored; it is applied now only if the combo has focus, otherwise by
		// the FocusIn listener.
		savedSelection = new Point(begin, end);
		if (combo.isFocusControl()) {
			restoreSavedSelection();
		}
	}

	private void restoreSavedSelection() {
		if (savedSelection == null) {
			return;
		}
		combo.setSelection(savedSelection);
	}

	private Combo createCombo(Composite parent) {
		Combo combo = WidgetFactory.createSelectAllCombo(parent);

		// Reapplies the saved range each time the combo gains focus.
		combo.addListener(SWT.FocusIn, event -> restoreSavedSelection());
		combo.addModifyListener(new EditableComboTextListener(this));
		return combo;
	}

	@Override
	@NotNull public Control getEditorControl() {
		Combo combo = getCombo();
		if (combo == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return combo;
	}

}
