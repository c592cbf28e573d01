/*
 * Graph node for TopoSorter that holds a commit, its input position, and mirrored parent and child
 * lists kept in step by addEdge.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class SortNode {
    final CommitEntry commit;
    final int index;
    final List parents = new ArrayList();
    final List children = new ArrayList();

    public SortNode(CommitEntry commit, int index) {
        this.commit = commit;
        this.index = index;
    }

    @Override
    public String toString() {
        return this.commit.toString();
    }
}
