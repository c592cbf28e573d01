/*
 * Base for commit rows in the graph table. The row's commit doubles as its key, and indexByKey and
 * the selection code compare rows by that key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitNode2 extends AbstractCommitNode implements CommitInfo4, RowKey {
    @Override
    public abstract boolean isPublished();

    @Nullable
    public abstract String getLabel();

    /**
     * The row's commit, which identifies the row as a key.
     */
    @Override
    @NotNull
    public Object getValue() {
        return getCommitRef();
    }

    /**
     * initContext runs right after the superclass constructor has received the commit.
     */
    protected CommitNode2(@Nullable TextSource2 commit) {
        super(commit);
        this.initContext();
    }
}
