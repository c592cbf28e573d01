/*
 * Checkable action mirroring an ObservableBoolean. It starts from the setting's value, and each
 * run writes the current selection to the setting and passes it to source.setCoalesceEnabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SettingToggle extends UiAction {
	private final SettingsHost source;
	private final ObservableBoolean setting;

	public SettingToggle(@NotNull SettingsHost source, @NotNull ObservableBoolean setting) {
		this.source = source;
		this.setting = setting;
		setSelectable(true);
		setSelected(setting.getValue());
	}

	@Override
	protected void executeAction() {
		boolean selected = isSelected();
		setting.setValue(selected);
		source.setCoalesceEnabled(selected);
	}
}
