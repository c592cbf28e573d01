/*
 * Comment tied to a location. getRepo always returns null, so no path is attached. getCommitId
 * returns the owning record's getAuthor value and throws IllegalStateException if that is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewComment3 extends AbstractComment implements LocatedComment {

    public ReviewComment3(@NotNull PullRequestRecord pullRequests, @NotNull String owner, @NotNull LinkResolver description) {
        super(pullRequests, owner, description);
    }

    @Override
    @Nullable
    public UnixPath getRepo() {
        return null;
    }

    @NotNull
    public RepositoryIdentity getCommitId() {
        RepositoryIdentity id = this.getOwner().getAuthor();
        if (id == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return id;
        }
    }
}
