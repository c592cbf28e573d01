/*
 * Immutable pairing of a repository locator with a group index; server and label are read from the
 * locator, and the index is what GitHubRepositoryColumn compares first when sorting.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryItem implements ServerSelection
{
    private final RepositoryLocator repository;
    /**
     * Group index as set by GitHubRemoteLoader: 0 for owned and 2 for starred repositories.
     */
    private final int entry;

    RepositoryItem(@NotNull RepositoryLocator repository, int entry)
    {
        this.repository = repository;
        this.entry = entry;
    }

    @NotNull
    @Override
    public RemoteLocation getServer()
    {
        return repository.getServer();
    }

    @NotNull
    @Override
    public String getLabel()
    {
        return repository.getLabel();
    }

    public RepositoryLocator getRepository()
    {
        return repository;
    }

    public int getIndex()
    {
        return entry;
    }
}
