package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * One pane of the merge view: a named text pane with a line number ruler, whose lines are indexed
 * by the given resolver. Its widgets are built by {@link MergeFactory}, once the subclass has its
 * owner.
 */
public abstract class DiffEditor extends AbstractHistoryPanel {
    protected DiffEditor(@NotNull String name, @NotNull Composite parent, @NotNull ChangeColors colors, @NotNull BackgroundProvider backgroundProvider, @NotNull NodeResolver2 resolver, @NotNull ThemeColors2 themeColors) {
        super(name, parent, colors, backgroundProvider, resolver, themeColors);
    }

    @Override
    @NotNull
    protected MarkerControl createMarker(@NotNull Composite parent) {
        return new LineNumberRuler(parent, this);
    }
}
