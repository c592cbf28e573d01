/*
 * Supplies a repository file path, a non-null directory and a non-null root context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepoProvider {
    UnixPath getRepoFile();
    @NotNull UnixPath getRepoDirectory();
    @NotNull RepositoryRoot getContext();
}
