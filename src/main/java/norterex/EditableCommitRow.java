package norterex;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts a LogCommitRow to EditableCommit; the row needs blame data and an author when constructed.
 */
public class EditableCommitRow implements EditableCommit {

    private final LogCommitRow row;
    private final GitRepoSnapshot repository;

    public EditableCommitRow(LogCommitRow row, GitRepoSnapshot repository) {
        Assertions.checkNotNull(row.getCommit());
        Assertions.check(row.getAuthor() != null);
        this.row = row;
        this.repository = repository;
    }

    @Override
    public BlockSplit getMessageResult() {
        return new BlockSplit(row.getName(), row.getLabel());
    }

    @Override
    public TextSource2 getCommitRef() {
        // Checked again on read, though the constructor already required blame to be non-null.
        return Assertions.checkNotNull(row.getCommit());
    }

    @Override
    public String getSummary() {
        return Assertions.checkNotNull(row.getName());
    }

    @Override
    public Date getDate() {
        return Assertions.checkNotNull(row.getAuthorDate());
    }

    @Override
    public boolean isPublished() {
        return row.isPublished();
    }

    /**
     * Only the HEAD commit is edited in place; other commits are rewritten.
     */
    public boolean isEditable() {
        return row.isExpanded();
    }

    @Override
    public boolean canBeSquashed() {
        // Only rows whose verdict is exactly OK may be squashed; a null verdict gives false.
        return row.getListing() == RewriteVerdict.OK;
    }

    @Override
    public boolean isSequentialWith(CommitInfo4 other) {
        List list = this.row.getParents();
        // Sequential only when other is the sole parent row, compared by identity. Throws
        // ClassCastException if other is not a EditableCommitRow.
        return list.size() == 1 && list.get(0) == ((EditableCommitRow) other).row;
    }

    @Override
    public String toString() {
        return this.row.toString();
    }

    @Override
    @NotNull
    public GitRepoSnapshot getRepository() {
        return this.repository;
    }

    @Override
    @Nullable
    public String getMessage() {
        return this.row.getLabel();
    }

    @Override
    public boolean isPushed() {
        // Editable only for rows of kind pushed.
        return this.row.getPushState() == RowKind.pushed;
    }

    @Nullable
    public String getKind() {
        RewriteVerdict verdict = this.row.getListing();
        // Null when the row has no verdict; RefSelection.of drops such rows anyway.
        return verdict != null ? verdict.getMessage() : null;
    }

    @NotNull
    public PersonInfo getHandle() {
        return Assertions.checkNotNull(this.row.getAuthor());
    }
}
