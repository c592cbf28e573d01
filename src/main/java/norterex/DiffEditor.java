package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * One pane of the merge view: a named text pane with a line number ruler, whose lines are indexed
 * by the given resolver. The owner rebuilds the index when the lines change.
 */
public abstract class DiffEditor extends TextEditorPane {
    @NotNull
    private final NodeResolver2 resolver;

    protected DiffEditor(@NotNull String name, @NotNull Composite parent, @NotNull ChangeColors colors, @NotNull BackgroundProvider backgroundProvider, @NotNull NodeResolver2 resolver, @NotNull ThemeColors2 themeColors) {
        super(parent, colors, backgroundProvider, themeColors);
        this.resolver = resolver;
        // CompositeControlFactory, the only subclass, overrides none of the methods create() calls,
        // so the widgets are built here, before setSourceName reads the text.
        create();
        resolver.setSource(this);
        setSourceName(name);
    }

    @Override
    @NotNull
    protected MarkerControl createMarker(@NotNull Composite parent) {
        return new LineNumberRuler(parent, this);
    }

    /**
     * The index from the items shown in this pane to their lines and text offsets.
     */
    @NotNull
    public final PositionIndex getModel() {
        return resolver;
    }
}
