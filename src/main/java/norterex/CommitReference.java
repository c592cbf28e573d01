/*
 * Wraps a SignedCommit, whose boolean flag is always passed as false, together with the
 * CommitInfo3 it refers to.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class CommitReference extends SignedCommit {

    private final CommitInfo3 commit;

    public CommitReference(@NotNull RepositoryId repositoryId, long level, @NotNull TextSource2 parent, @NotNull Date timestamp, @NotNull String revisionName,
            @NotNull VersionRef versionRef,
            @NotNull String description, @NotNull CommitInfo3 commit) {
        super(repositoryId, level, parent, timestamp, revisionName, versionRef, false, description);
        // Super must run first, so a null commit is rejected only after SignedCommit's constructor
        // has completed.
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        this.commit = commit;
    }

    public CommitInfo3 getCommit() {
        return commit;
    }

}
