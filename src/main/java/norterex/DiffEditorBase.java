package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * History panel shown in compact mode for diff views.
 */
public abstract class DiffEditorBase extends AbstractHistoryPanel {
    protected DiffEditorBase(@NotNull String title, @NotNull Composite parent, @NotNull ChangeColors changeColors, @NotNull BackgroundProvider backgroundProvider, @NotNull DiffIntMap highlightLookup, @NotNull ThemeColors2 themeColors) {
        super(title, parent, changeColors, backgroundProvider, highlightLookup, themeColors);
        if (title == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (changeColors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (backgroundProvider == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (highlightLookup == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (themeColors == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            // Compact mode is set only after every argument has passed its null check.
            this.setCompact(true);
        }
    }

    public LineLabelProvider getLineStyles() {
        return ((LineNumberRuler)this.getMarker()).getLabelProvider();
    }
}
