/*
 * Colors commit graph connectors by lane. setGraph wraps each node's index in a holder and hands
 * the list to a LaneAssigner, which reads nodes back through a NodeAdapter over this colorizer.
 * The palette is built in initColors, so that must run before getDefaultRefColor or paintRow.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class BranchColorizer extends DelegatingColorScheme {
    private LaneAssigner renderer;
    private GraphColors2 palette;

    public BranchColorizer(final ColorProvider3 colorProvider) {
        super(colorProvider);
        this.renderer = new LaneAssigner(new NodeAdapter(this));
    }

    @Override
    public void setGraph(final AbstractGraph graph) {
        List holders = new ArrayList();
        for (AbstractCommitNode node : (List<AbstractCommitNode>) graph.getNodes()) {
            holders.add((GraphNodeHolder) node::getIndex);
        }
        this.renderer.assignLanes(holders);
    }

    @NotNull
    @Override
    public Color getDefaultRefColor(@NotNull final CommitGraphNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Every node gets the same dot color; a null from the palette throws.
        final Color dotColor = this.palette.getDotColor();
        if (dotColor == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return dotColor;
    }

    @Override
    public void paintRow(final GraphEdge connector, final List list, final boolean flag, final CommitDotStyleSink sink) {
        final List connectorColors = this.palette.getConnectorColors();
        // Colors cycle by lane slot: slot 7 with 5 connector colors picks color 2. The list and
        // flag are not used.
        sink.setColor((Color) connectorColors.get((Integer) Assertions.checkNotNull(connector.getLaneSlot().get()) % connectorColors.size()));
    }

    @Override
    public void initColors(@NotNull final Display display) {
        if (display == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        super.initColors(display);
        // Built after the parent's setup; until then palette is null.
        this.palette = new GraphColors2(display);
    }
}
