package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the ways to color a commit graph: a subclass picks the colors of connectors and ref
 * labels; the colors of the provider are made and freed together with the scheme.
 */
public abstract class DelegatingColorScheme extends AbstractColorScheme implements GraphConsumer {
    @NotNull
    protected final ColorProvider3 colorProvider;

    protected DelegatingColorScheme(@NotNull ColorProvider3 colorProvider) {
        this.colorProvider = colorProvider;
    }

    /**
     * Creates the colors on the display; called before anything is painted. A subclass that makes
     * colors of its own calls this first.
     */
    @Override
    public void initColors(@NotNull Display display) {
        super.initColors(display);
        colorProvider.init(display);
    }

    /**
     * Frees the colors made in {@link #initColors(Display)}.
     */
    @Override
    public void dispose() {
        colorProvider.dispose();
        super.dispose();
    }

    /**
     * The lane color is the provider's color for the lane's source.
     */
    @Override
    @NotNull
    public Color pickColor(@NotNull CommitGraphNode node, @NotNull ColorSource s) {
        return colorProvider.colorFor(s);
    }

    @Override
    @NotNull
    public Color pickDefaultColor() {
        return colorProvider.defaultColor();
    }

    /**
     * Tells the scheme the graph it colors, after each load.
     */
    @Override
    public abstract void setGraph(AbstractGraph graph);

    /**
     * Sets the colors of the connectors of one row on the sink.
     */
    @Override
    public abstract void paintRow(GraphEdge connector, List nodes, boolean flag, CommitDotStyleSink sink);

    @Override
    @NotNull
    public abstract Color getDefaultRefColor(@NotNull CommitGraphNode node);
}
