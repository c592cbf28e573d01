/*
 * Labeled form field backed by a combo. User selections and the select and setText calls fire the
 * field's change notification, while setItems refills the list between lock and release of the
 * change notifier. The combo's enablement combines the form's state with a separate user flag.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ComboBoxField extends FormField {

	private final Combo combo;
	/**
	 * Starts true; the combo is enabled only when both isEnabled and this flag are true.
	 */
	private boolean userEnabled = true;

	public ComboBoxField(String labelText, @NotNull Composite parent) {
		super(labelText, parent);
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		combo = WidgetFactory.createCombo(parent);
		attachEditor(this, combo);
		combo.addSelectionListener(new ComboSelectionListener(this));
	}

	@Override
	public boolean grabsHorizontalSpace() {
		return true;
	}

	@Override
	protected void onEnabledChanged() {
		boolean enabled = isEnabled();
		// For example, an enabled field with userEnabled false disables the combo but leaves the
		// label enabled.
		getControl().setEnabled(enabled && userEnabled);
		if (label != null) {
			label.setEnabled(enabled);
		}
	}

	@Override
	@NotNull public Control getControl() {
		Combo combo = this.combo;
		if (combo == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return combo;
	}

	public int getItemCount() {
		return combo.getItemCount();
	}

	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	@Nullable public String getTextOrNull() {
		return TextUtils.emptyToNull(combo.getText());
	}

	@SuppressWarnings({"ConstantConditions"})
	@NotNull public String getText() {
		String text = combo.getText();
		if (text == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return text;
	}

	public void setItems(List items) {
		getChangeNotifier().lock();
		try {
			if (items == null) {
				// A null list is treated as empty, which clears the combo and skips the select
				// below.
				items = Collections.emptyList();
			}
			// Elements that are not Strings make toArray throw ArrayStoreException.
			String[] strings = (String[])items.toArray(new String[items.size()]);
			combo.setItems(strings);
			if (strings.length > 0) {
				// Unlike select(int), this selection does not call fireChanged.
				combo.select(0);
			}
		} finally {
			// Release sits in finally so the notifier is unlocked even if a combo call throws.
			getChangeNotifier().release();
		}
	}

	public void select(int index) {
		combo.select(index);
		fireChanged();
	}

	public void setText(String text) {
		combo.setText(text);
		fireChanged();
	}

	public void setUserEnabled(boolean enabled) {
		// onEnabledChanged runs only when the flag actually changes.
		if (userEnabled != enabled) {
			userEnabled = enabled;
			onEnabledChanged();
		}
	}

	public void cachePreferredSize() {
		Layouts.cachePreferredSize(combo);
	}

}
