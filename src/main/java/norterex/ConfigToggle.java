/*
 * Checkable action that keeps a boolean under one Settings key and mirrors it into the owner's
 * editable state. The constructor applies the stored value, or defaultValue, at once, and each run
 * saves the selection and reapplies it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConfigToggle extends UiAction {
	private final AbstractPanel owner;
	private final Settings store;
	private final String key;

	public ConfigToggle(@NotNull AbstractPanel owner, @NotNull Settings store, @NotNull String key, boolean defaultValue) {
		this.owner = owner;
		this.store = store;
		this.key = key;
		setSelectable(true);

		boolean value = store.getBoolean(this.key, defaultValue);
		setSelected(value);

		owner.setEditable(value);
	}

	@Override
	protected void executeAction() {
		boolean selected = this.isSelected();
		this.store.setBoolean(this.key, selected);

		owner.setEditable(selected);
	}
}
