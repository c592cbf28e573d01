package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Radio action for one whitespace-ignore mode of the compare settings; it is selected while the
 * settings hold its mode and selecting it switches the settings to that mode.
 */
public final class WhitespaceModeItem extends UiAction implements DateChangeListener {
    private final EditorGroup owner;
    private final ModeHolder model;
    private final IgnoreMode mode;

    public WhitespaceModeItem(@NotNull EditorGroup owner, @NotNull ModeHolder model, @NotNull IgnoreMode mode) {
        super();
        this.owner = owner;
        this.model = model;
        this.mode = mode;
        setSelectable(true);
        setRadioStyle(true);
        setSelected(model.getMode() == mode);
        // Registers with the model but never removes itself, so it lives as long as the model.
        model.addListener(this);
    }

    @Override
    protected void executeAction() {
        // The model's listener callback then updates the radio marks of all modes.
        model.setMode(mode);
        owner.refresh();
    }

    @Override
    public void notifyChanged(Object source) {
        setSelected(model.getMode() == mode);
    }
}
