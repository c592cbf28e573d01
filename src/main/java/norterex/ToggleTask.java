/*
 * Radio-style action that selects one index mode and shows as checked while that mode is current.
 * A settings listener keeps the check mark up to date only when the settings are enabled;
 * otherwise the action is disabled and its check state is set once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ToggleTask extends UiAction {
    private final WtIndexSettings settings;
    private final WtIndexMode mode;

    public ToggleTask(@NotNull WtIndexSettings settings, @NotNull WtIndexMode mode) {
        this.settings = settings;
        this.mode = mode;
        setSelectable(true);
        setRadioStyle(true);
        if (settings.isEnabled()) {
            settings.addListener(ev -> updateChecked());
        } else {
            setEnabledByUser(false);
        }
        updateChecked();
    }

    @Override
    protected void executeAction() {
        settings.setMode(mode, false);
    }

    private void updateChecked() {
        setSelected(settings.getMode() == mode);
    }
}
