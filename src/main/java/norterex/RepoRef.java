/*
 * Pairs a repository snapshot with an optional ref. equals and hashCode compare the repository's
 * directory rather than the snapshot object, together with the ref.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoRef {
    private final GitRepoSnapshot repository;
    private final BranchName ref;

    /**
     * ref may be null; two instances with null refs are equal when their directories match.
     */
    public static RepoRef of(@NotNull GitRepoSnapshot repository, @Nullable BranchName ref) {
        return new RepoRef(repository, ref);
    }

    private RepoRef(GitRepoSnapshot repository, @Nullable BranchName ref) {
        this.repository = repository;
        this.ref = ref;
    }

    public boolean equals(Object other) {
        if (!(other instanceof RepoRef)) {
            return false;
        } else {
            RepoRef that = (RepoRef)other;
            // Two different snapshot objects for the same directory compare equal. A null
            // repository matches only another null repository.
            if (this.repository != null) {
                if (that.repository == null) {
                    return false;
                }

                if (!Objects.equals(this.repository.getDirectory(), that.repository.getDirectory())) {
                    return false;
                }
            } else if (that.repository != null) {
                return false;
            }

            return Objects.equals(this.ref, that.ref);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same directory and ref that equals compares, so equal instances get equal
        // hashes.
        return Objects.hash(this.repository != null ? this.repository.getDirectory() : null, this.ref);
    }

    @NotNull
    public GitRepoSnapshot getRepository() {
        return this.repository;
    }
}
