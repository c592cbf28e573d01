/*
 * Orders tree nodes newest first by timestamp, and falls back to the case-sensitive natural name
 * order of NodeNameComparator. A ref item supplies its own timestamp. A text node looks up its
 * value in the map and takes the timestamp of the first listed node.
 */
package norterex;

import java.util.List;
import java.util.Map;

class BranchTimestampComparator extends NodeNameComparator {
    private final Map refToCommits;

    public BranchTimestampComparator(Map refToCommits) {
        super(false);
        this.refToCommits = refToCommits;
    }

    public int compareItems(Node3 o1, Node3 o2) {
        long timestamp1 = this.timestampOf(o1);
        long timestamp2 = this.timestampOf(o2);
        // Timestamps decide only when both are positive; otherwise name order decides. Negation
        // puts larger values first, so 200 sorts before 100.
        if(timestamp1 > 0L && timestamp2 > 0L) {
            int result = -Comparisons.compareLongs(timestamp1, timestamp2);
            if(result != 0) {
                return result;
            }
        }

        return super.compareItems(o1, o2);
    }

    private long timestampOf(Node3 treeItem) {
        if(treeItem instanceof RefItem) {
            return ((TreeItem2)treeItem).timestamp();
        } else if(treeItem instanceof TextNode) {
            String value = ((TextNode)treeItem).getValue();
            List list = (List)this.refToCommits.get(value);
            if(list != null && list.size() > 0) {
                return this.timestampOf((Node3)list.get(0));
            }
        }

        // Nodes of other kinds, and text nodes with no list or an empty list, count as having no
        // timestamp.
        return 0L;
    }

    public int compare(Object o1, Object o2) {
        return this.compareItems((Node3)o1, (Node3)o2);
    }
}
