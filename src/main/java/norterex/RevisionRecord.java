package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * One entry of a git-svn revision map: the svn revision of a ref and the git commit it maps to.
 */
public class RevisionRecord {
    /**
     * Stands for a lookup that found no entry: no ref, revision -1 and no commit.
     */
    public static final RevisionRecord EMPTY = new RevisionRecord(null, -1L, null);

    @Nullable
    private final String refName;
    private final long revision;
    @Nullable
    private final CommitHash commit;

    public RevisionRecord(@Nullable String refName, long revision, @Nullable CommitHash commit) {
        this.refName = refName;
        this.revision = revision;
        this.commit = commit;
    }

    public long getRevision() {
        return revision;
    }

    @Nullable
    public CommitHash getCommit() {
        return commit;
    }
}
