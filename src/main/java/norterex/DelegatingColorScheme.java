package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the ways to color a commit graph: a subclass picks the colors of connectors and ref
 * labels; the colors of the provider are made and freed together with the scheme.
 */
public abstract class DelegatingColorScheme {
    @NotNull
    protected final ColorProvider3 colorProvider;

    protected DelegatingColorScheme(@NotNull ColorProvider3 colorProvider) {
        this.colorProvider = colorProvider;
    }

    /**
     * Creates the colors on the display; called before anything is painted. A subclass that makes
     * colors of its own calls this first.
     */
    public void initColors(@NotNull Display display) {
        colorProvider.init(display);
    }

    /**
     * Frees the colors made in {@link #initColors(Display)}.
     */
    public void dispose() {
        colorProvider.dispose();
    }

    /**
     * Tells the scheme the graph it colors, after each load.
     */
    public abstract void setGraph(AbstractGraph graph);

    /**
     * Sets the colors of the connectors of one row on the sink.
     */
    public abstract void paintRow(GraphEdge connector, List nodes, boolean flag, CommitDotStyleSink sink);

    @NotNull
    public abstract Color getDefaultRefColor(@NotNull CommitGraphNode node);
}
