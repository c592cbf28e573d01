package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What a log graph is built from: the commits it starts at (its root nodes) and the anchor
 * commits it must reach, kept together so that selectors can extend one without losing the other.
 */
public final class RootAnchorPair {
    private static final RootAnchorPair EMPTY = new RootAnchorPair(Collections.emptySet(), Collections.emptySet());

    private final Set nodes;
    private final Set anchors;

    public RootAnchorPair(@NotNull Set nodes, @NotNull Set anchors) {
        this.nodes = nodes;
        this.anchors = anchors;
    }

    /**
     * The pair without roots and anchors.
     */
    @NotNull
    public static RootAnchorPair emptyPair() {
        return EMPTY;
    }

    @NotNull
    public Set getNodes() {
        return nodes;
    }

    @NotNull
    public Set getAnchors() {
        return anchors;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RootAnchorPair)) {
            return false;
        }
        RootAnchorPair other = (RootAnchorPair) obj;
        return nodes.equals(other.nodes) && anchors.equals(other.anchors);
    }

    @Override
    public int hashCode() {
        return 31 * nodes.hashCode() + anchors.hashCode();
    }

    @Override
    public String toString() {
        return "roots=" + nodes + ", anchors=" + anchors;
    }
}
