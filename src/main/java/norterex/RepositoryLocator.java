/*
 * Pairs a repository id with a display name, a server URL, an optional parent id and an optional
 * branch, and exposes them as a ServerSelection. getServer returns the URL, getLabel returns the
 * owner/repository id, and toString prefixes the display name to that id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryLocator implements ServerSelection {

    private final RepositoryId repositoryId;
    private final String displayName;
    private final RemoteLocation url;
    private final RepositoryId parentId;
    /**
     * Holds the branch constructor argument; getCredentials returns it, and it may be null.
     */
    private final BranchName credentials;

    public RepositoryLocator(@NotNull RepositoryId repositoryId, @NotNull String displayName, @NotNull RemoteLocation url, @Nullable RepositoryId parentId,
            @Nullable BranchName branch) {
        if (repositoryId == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (displayName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (url == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.repositoryId = repositoryId;
        this.displayName = displayName;
        this.url = url;
        this.parentId = parentId;
        this.credentials = branch;
    }

    @Override
    public String toString() {
        // Example: display name Main and id owner/repo give "Main/owner/repo".
        return this.displayName + "/" + repositoryId.toString();
    }

    @NotNull
    @Override
    public RemoteLocation getServer() {
        RemoteLocation url = this.url;
        if (url == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return url;
        }
    }

    @NotNull
    @Override
    public String getLabel() {
        // getId concatenates owner and repository into a new string, so this check cannot fire.
        String pathString = repositoryId.getId();
        if (pathString == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return pathString;
        }
    }

    @NotNull
    public RepositoryId getRepositoryId() {
        RepositoryId repositoryId = this.repositoryId;
        if (repositoryId == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return repositoryId;
        }
    }

    /**
     * Null when no parent id was passed to the constructor.
     */
    @Nullable
    public RepositoryId getParentId() {
        return parentId;
    }

    @Nullable
    public BranchName getCredentials() {
        return credentials;
    }
}
