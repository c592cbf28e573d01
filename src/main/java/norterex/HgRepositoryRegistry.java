/*
 * Mercurial-typed view of a repository pool, whose generic open and release defaults forward to
 * getRepository and register.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface HgRepositoryRegistry extends RepositoryPool {
    @NotNull
    HgRepository getRepository(@NotNull File file);

    void register(@NotNull HgRepository hgRepository);

    @Override // norterex.RepositoryPool
    default void release(@NotNull FileRepository2 repo) {
        // Passing any repository that is not an HgRepository fails this cast with
        // ClassCastException.
        register((HgRepository) repo);
    }

    @Override // norterex.RepositoryPool
    @NotNull
    default FileRepository2 open(@NotNull File workingTree) {
        HgRepository hgRoot = getRepository(workingTree);
        return hgRoot;
    }
}
