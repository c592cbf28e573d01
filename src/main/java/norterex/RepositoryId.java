/*
 * Identifies a repository by owner and name, both lowercased at construction. getId,
 * getDisplayName and toString all yield owner/repository, and toLocation and toPath turn that
 * string into a UnixPath. Example: RepositoryId("Owner", "Repo") prints owner/repo and equals
 * RepositoryId("owner", "REPO").
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryId implements RepositoryIdentity {

    private final String owner;
    private final String repository;

    public RepositoryId(@NotNull String owner, @NotNull String repository) {
        if (owner == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // The no-argument toLowerCase uses the default locale; storing lowercase values keeps
        // hashCode consistent with the case-insensitive equals.
        this.owner = owner.toLowerCase();
        this.repository = repository.toLowerCase();
    }

    @Override
    public String toString() {
        return this.owner + "/" + this.repository;
    }

    @Override
    public boolean equals(Object other) {
        // Requires the exact class, so an instance of a subclass never equals a RepositoryId.
        if (other == null || other.getClass() != RepositoryId.class) {
            return false;
        }
        RepositoryId that = (RepositoryId) other;
        return this.owner.equalsIgnoreCase(that.owner) && this.repository.equalsIgnoreCase(that.repository);
    }

    @Override
    public int hashCode() {
        // Swapping owner and name gives the same hash, so ("a","b") and ("b","a") collide but are
        // not equal.
        return this.repository.hashCode() ^ this.owner.hashCode();
    }

    @Override
    @NotNull
    public String getName() {
        // The constructor rejects null, so this check cannot fire.
        String repository = this.repository;
        if (repository == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return repository;
        }
    }

    @Override
    public String getOwnerName() {
        return this.owner;
    }

    @Override
    public String getId() {
        return owner + "/" + repository;
    }

    /**
     * The repository's path below the host, "owner/repository".
     */
    @NotNull
    public UnixPath toLocation() {
        return UnixPath.fromString(getId());
    }

    @Override
    public String getDisplayName() {
        return owner + "/" + repository;
    }

    @NotNull
    public String getOwner() {
        String owner = this.owner;
        if (owner == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return owner;
        }
    }

    @NotNull
    public UnixPath toPath() {
        UnixPath unixPath = UnixPath.fromString(this.owner + "/" + this.repository);
        if (unixPath == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return unixPath;
        }
    }

}
