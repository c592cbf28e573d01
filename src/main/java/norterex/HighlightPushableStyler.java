package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Wraps another graph color provider to mark pushable and bisect-marked commits. paint first lets
 * the delegate style a connector, then may enable it or set its width to 1 depending on parent and
 * child rows and push state. getBranchColor overrides the dot color only when highlightPushable is
 * on. initColors must run before that override can return a scheme color.
 */
public final class HighlightPushableStyler extends ColorProviderWrapper {

    private final boolean highlightPushable;

    private GraphColorScheme colors;

    public HighlightPushableStyler(GraphConsumer delegate, boolean highlightPushable) {
        super(delegate);
        this.highlightPushable = highlightPushable;
    }

    @Override
    public void initColors(@NotNull Display d) {
        super.initColors(d);
        this.colors = new GraphColorScheme(d);
    }

    @Override
    public void dispose() {
        super.dispose();
        GraphColors2.dispose(this.colors);
    }

    @Override
    public void paint(
            GraphEdge c,
            List visibleNodes,
            boolean coloredConnector,
            boolean ahead,
            CommitDotStyleSink sink) {

        super.paint(c, visibleNodes, coloredConnector, ahead, sink);

        var row = (LogCommitRow) c.getStartCommit();
        var np = (LogCommitRow) c.getEndNode().getCommit();
        // Enabled when the start row lists the end node's commit as a child; this runs whether or
        // not the row is pushable.
        if (row.hasChild(np)) {
            sink.setEnabled(true);
        }

        // A non-pushable start row keeps whatever width the delegate set.
        if (row.getPushState() != RowKind.pushable) {
            return;
        }
        // Any non-pushable visible node stops the method early; an empty list passes, so a
        // pushable row with no visible nodes still gets width 1.
        for (var visibleNode : (List<CommitGraphNode>) visibleNodes) {
            var vrow = (LogCommitRow) visibleNode.getCommit();
            if (vrow.getPushState() != RowKind.pushable) {
                return;
            }
        }

        // the row and all visible nodes are pushable
        sink.setWidth(1);
    }

    @Override
    public @NotNull Color getBranchColor(@NotNull CommitGraphNode node, boolean indep, boolean multi) {
        if (highlightPushable) {
            var nr = (LogCommitRow) node.getCommit();
            var bm = nr.getDetails();
            // Bisect marks take priority over push state, so a good-marked pushable commit shows
            // the bisect-good color.
            if (bm == BisectMark.good) {
                return colors.bisectGoodColor();
            }
            if (bm == BisectMark.bad) {
                return colors.bisectBadColor();
            }
            else if (nr.getPushState() == RowKind.pushable) {
                return colors.pushableColor();
            }
        }
        return super.getBranchColor(node, indep, multi);
    }
}
