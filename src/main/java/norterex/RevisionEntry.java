/*
 * Adapts a commit info and a file path to the annotated-commit view used for revision lists.
 * Author, date and summary come from the commit info, while id, key, tree, equality, hash and
 * string form all rest on the commit id.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class RevisionEntry implements AnnotatedCommit {

    private final GitCommitInfo revision;
    private final UnixPath path;

    public RevisionEntry(@NotNull GitCommitInfo revision, @NotNull UnixPath path) {
        super();
        this.revision = revision;
        this.path = path;
    }

    @NotNull
    @Override
    public UnixPath getFile() {
        return path;
    }

    @NotNull
    public TextSource2 getTree() {
        return revision.getCommitId();
    }

    @Override
    public Object getId() {
        return getKey();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only commit ids, so two entries for the same commit but different
        // paths are equal, and hashCode agrees with this.
        if (!(obj instanceof RevisionEntry))
            return false;

        GitCommitInfo rev2 = ((RevisionEntry) obj).revision;
        return revision.getCommitId().equals(rev2.getCommitId());
    }

    @Override
    public int hashCode() {
        return revision.getCommitId().hashCode();
    }

    @Override
    public String toString() {
        return revision.getCommitId().toString();
    }

    public TextSource2 getKey() {
        return revision.getCommitId();
    }

    @Override
    public String getAuthor() {
        return revision.getAuthorName();
    }

    @Override
    public Date getDate() {
        return revision.getAuthorDate();
    }

    @Override
    public boolean isPlaceholder() {
        // Entries of this class are always real revisions, never placeholders.
        return false;
    }

    @Override
    public String getSummary() {
        return revision.getMessage();
    }

}
