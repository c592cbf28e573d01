/*
 * Holds node and edge lists plus an x/y pair; copyWith starts a builder at a new position with the
 * other builder's entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class GraphBuilder {
    final List nodes = new ArrayList();
    final List edges = new ArrayList();
    final int x;
    final int y;

    public static GraphBuilder create(int x, int y) {
        return new GraphBuilder(x, y);
    }

    /**
     * The lists are new, so later additions to either builder do not reach the other, but the
     * elements are shared.
     */
    public static GraphBuilder copyWith(GraphBuilder other, int x, int y) {
        GraphBuilder builder = new GraphBuilder(x, y);
        builder.nodes.addAll(other.nodes);
        builder.edges.addAll(other.edges);
        return builder;
    }

    private GraphBuilder(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
