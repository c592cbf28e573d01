/*
 * Wraps another provider's connector painting: after the wrapped paint runs, a connector between
 * related revisions is enabled on the sink. Otherwise, a connector with a secret-phase end is set
 * to width 1. The related check wins when both apply.
 */
package norterex;

import java.util.List;

/** A color provider that adjusts connector styles for related and marked revisions. */
public class GraphLaneSorter extends ColorProviderWrapper {

    public GraphLaneSorter(GraphConsumer provider) {
        super(provider);
    }

    @Override
    public void paint(GraphEdge connector, List parentLinks, boolean sorted, boolean avoidColors, CommitDotStyleSink sink) {
        super.paint(connector, parentLinks, sorted, avoidColors, sink);
        GraphRevision from = (GraphRevision) connector.getStartCommit();
        GraphRevision to = (GraphRevision) connector.getEndCommit();
        if (from.isRelatedTo(to) || to.isRelatedTo(from)) {
            sink.setEnabled(true);
        } else if (isMarked(from) || isMarked(to)) {
            sink.setWidth(1);
        }
    }

    private boolean isMarked(GraphRevision from) {
        LogEntry info = from.getLogEntry();
        if (info == null) {
            return false;
        }
        FileChanges kind = info.getFileChanges();
        return kind == FileChanges.SECRET;
    }
}
