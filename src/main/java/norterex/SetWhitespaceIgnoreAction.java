/*
 * Radio-style menu action for one whitespace ignore mode: running it stores the mode in the
 * settings and refreshes the target group. Its checked state is set at construction and updated
 * again whenever the mode holder notifies, so actions sharing one settings object show only the
 * active mode as checked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SetWhitespaceIgnoreAction extends UiAction {
    private final EditorGroup target;
    private final IgnoreMode whitespaceType;
    private final CompareEditorSettings settings;

    public SetWhitespaceIgnoreAction(@NotNull EditorGroup target, IgnoreMode whitespaceType, CompareEditorSettings settings) {
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.target = target;
            this.whitespaceType = whitespaceType;
            this.settings = settings;
            this.setSelectable(true);
            this.setRadioStyle(true);
            this.syncChecked();
            // The listener keeps this action reachable for as long as the settings' holder is.
            settings.getWhitespaceSettings().addListener((holder) -> {
                this.syncChecked();
            });
        }
    }

    @Override
    protected void executeAction() {
        this.settings.setWhitespaceIgnoreType(this.whitespaceType);
        this.target.refresh();
    }

    private void syncChecked() {
        this.setSelected(this.whitespaceType == this.settings.getWhitespaceIgnoreType());
    }
}
