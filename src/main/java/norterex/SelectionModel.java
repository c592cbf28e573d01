/*
 * Declares operations over a collection of CommitHash values. It covers neighbour lookups,
 * reordering by pairs, membership, adding and removing, and the frozen, modified and cursor state.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface SelectionModel
{
    /**
     * Nullable, so callers must handle a missing neighbour both here and in getPrevious.
     */
    @Nullable
    public CommitHash getNext(final CommitHash beforeCommit);

    @Nullable
    public CommitHash getPrevious(final CommitHash afterCommit);

    public boolean canMerge(final CommitHash afterCommit,
                            final CommitHash beforeCommit);

    public void insert(final CommitHash afterCommit,
                       final CommitHash beforeCommit);

    public void move(final CommitHash afterCommit,
                     final CommitHash beforeCommit);

    public void swap(final CommitHash afterCommit,
                     final CommitHash beforeCommit);

    public boolean contains(final CommitHash commit);

    public void remove(final CommitHash commit);

    public CommitHash first();

    public void add(final CommitHash commit);

    public void clear();

    public void setFrozen(final boolean frozen);

    public void reset();

    public boolean isEmpty();

    public boolean isModified();

    /**
     * The cursor is a RefOrCommitId, not a CommitHash, so it may refer to something other than a
     * member commit.
     */
    public RefOrCommitId getCursor();

    public void setCursor(final RefOrCommitId afterCommit);

    public Collection getAll();
}
