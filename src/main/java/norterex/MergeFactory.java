package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the panes of a three-way merge view, each headed by a title label of the panel.
 */
final class MergeFactory {
    /** The panel whose title labels head the panes. */
    final ThreeLabelPanel borderPanel;

    MergeFactory(@NotNull ThreeLabelPanel borderPanel) {
        this.borderPanel = borderPanel;
    }

    /**
     * A pane colored for its side; the left pane mirrors the colors of the others.
     */
    @NotNull
    DiffEditor createEditor(@NotNull String name, @NotNull Composite parent, boolean leftSide, @NotNull ColorScheme2 colors, @NotNull BackgroundProvider backgroundProvider) {
        NodeResolver2 resolver = new NodeResolver2();
        DiffEditor editor = new BorderedDiffEditor(this, name, parent, new DiffColorizer(leftSide, resolver, colors), backgroundProvider, resolver, colors);
        // The header is made by createHeader, which reads the owner, so the widgets are built
        // only now.
        editor.create();
        editor.setSourceName(name);
        return editor;
    }
}
