package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A color scheme of the commit graph that passes everything on to another one; subclasses change
 * what the other one gives.
 */
public abstract class ColorProviderWrapper implements GraphConsumer {
    private final GraphConsumer delegate;

    protected ColorProviderWrapper(@NotNull GraphConsumer delegate) {
        this.delegate = delegate;
    }

    /**
     * The scheme under all wrappers of the given one; a scheme that is no wrapper is returned as it
     * is.
     */
    @NotNull
    public static GraphConsumer unwrap(@NotNull GraphConsumer scheme) {
        while (scheme instanceof ColorProviderWrapper) {
            scheme = ((ColorProviderWrapper) scheme).delegate;
        }
        return scheme;
    }

    @Override
    public void setGraph(AbstractGraph graph) {
        this.delegate.setGraph(graph);
    }

    @Override
    public void initColors(@NotNull Display display) {
        this.delegate.initColors(display);
    }

    @Override
    public void dispose() {
        this.delegate.dispose();
    }

    @Override
    public void paint(GraphEdge connector, List nodes, boolean override, boolean enabled, CommitDotStyleSink sink) {
        this.delegate.paint(connector, nodes, override, enabled, sink);
    }

    @Override
    @NotNull
    public Color getBranchColor(@NotNull CommitGraphNode node, boolean hover, boolean enabled) {
        return this.delegate.getBranchColor(node, hover, enabled);
    }

    @Override
    @NotNull
    public Color getLaneColor(@NotNull CommitGraphNode node, @NotNull ColorSource source, boolean hover) {
        return this.delegate.getLaneColor(node, source, hover);
    }

    @Override
    @NotNull
    public Color getRefColor(@NotNull CommitGraphNode node, boolean hover) {
        return this.delegate.getRefColor(node, hover);
    }

    @Override
    @NotNull
    public Color getDefaultColor(boolean override) {
        return this.delegate.getDefaultColor(override);
    }

    @Override
    @NotNull
    public Color getForeground() {
        return this.delegate.getForeground();
    }
}
