/*
 * Gives a commit row of the log its comment: it looks up the filters stored for the row's commit
 * and wraps them in a ColumnGroup bound to the graph's repository, along with whether any of them
 * is enabled. Rows without a commit, or with no stored filters, get null.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitCommentProvider implements CommentProvider<LogCommitRow> {
    final GitLogGraph graph;

    CommitCommentProvider(GitLogGraph gitLogGraph) {
        this.graph = gitLogGraph;
    }

    @Override
    @Nullable
    public ChangeHandler getComment(@NotNull LogCommitRow w) {
        TextSource2 id = w.getCommit();
        if (id == null) {
            return null;
        } else {
            List filters = this.graph.commitStore.findFor(id);
            if (filters.isEmpty()) {
                return null;
            } else {
                boolean anyEnabled = false;

                RowFilter2 filter;
                // The update part runs after each body, so it ORs in isEnabled of every filter in
                // turn; |= does not short-circuit, so each filter is asked.
                for(Iterator iterator = filters.iterator(); iterator.hasNext(); anyEnabled |= filter.isEnabled()) {
                    filter = (RowFilter2)iterator.next();
                }

                return new ColumnGroup(filters, anyEnabled, this.graph.repository);
            }
        }
    }
}
