/*
 * Repository factory that builds HgRepository objects sharing one WorkingDirProvider. It maps the
 * base factory's create and close hooks, and the registry's getRepository and register, onto each
 * other.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class HgRepositoryCache extends AbstractRepositoryFactory implements HgRepositoryRegistry {
    private final WorkingDirProvider provider;

    public HgRepositoryCache(@NotNull WorkingDirProvider provider) {
        this.provider = provider;
    }

    /**
     * Each repository gets this cache as its registry and the shared provider.
     */
    protected synchronized HgRepository createRepository(File file) {
        return new HgRepository(file, this, this.provider);
    }

    protected synchronized void releaseRepository(HgRepository repository) {
        // Shuts down the repository's session and marks it closed.
        repository.close();
    }

    @Override
    protected void closeRepository(FileRepository2 repository) {
        // The cast relies on the repository being an HgRepository.
        releaseRepository((HgRepository) repository);
    }

    protected FileRepository2 newRepository(File file) {
        return createRepository(file);
    }

    @Override // norterex.HgRepositoryRegistry
    public void register(@NotNull HgRepository repository) {
        // Hands the repository back to the base factory's release, not to the interface default.
        super.release(repository);
    }

    @Override // norterex.HgRepositoryRegistry
    @NotNull
    public HgRepository getRepository(@NotNull File path) {
        // The cast holds when the base factory builds entries through newRepository.
        return (HgRepository) super.open(path);
    }
}
