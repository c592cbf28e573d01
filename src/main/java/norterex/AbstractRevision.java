/*
 * Base for revision records. It extends PullRequestRecord with a numeric id and an optional parent
 * revision, and keys the record by a CommitKey built from the repository and refId.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRevision extends PullRequestRecord {

    private final long id;

    private final AbstractRevision parent;

    protected AbstractRevision(
            @NotNull RepositoryId2 repository, long refId, long id,
            @NotNull TextSource2 author,
            @NotNull Date name,
            @NotNull String summary,
            @NotNull String url,
            @Nullable AbstractRevision parent) {
        // refId becomes the key's sequence, while id is kept apart. Two revisions with the same
        // repository and refId therefore have equal keys even when their ids differ.
        super(new CommitKey(repository, refId), author, name, summary, url);
        this.id = id;
        this.parent = parent;
    }

    public long getId() {
        return this.id;
    }

    @Nullable
    public AbstractRevision getParent() {
        // Null when the constructor received no parent.
        return this.parent;
    }
}
