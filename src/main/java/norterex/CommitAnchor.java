/*
 * Abstract description of an anchor commit: the remote and commit ref it belongs to, its target
 * key, and text and time metadata, of which only the message may be null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitAnchor {
    @NotNull
    public abstract ActivityKind getRemote();

    @NotNull
    public abstract PullRequestBase getCommitRef();

    @NotNull
    public abstract CommitKey getAnchorTarget();

    @NotNull
    public abstract String getDescription();

    @NotNull
    public abstract String getRevisionName();

    @NotNull
    public abstract Date getTimestamp();

    @Nullable
    public abstract String getMessage();

    /**
     * The age is the target key's sequence number, not a value derived from the timestamp.
     */
    public final long getAge() {
        return getAnchorTarget().getSequence();
    }
}
