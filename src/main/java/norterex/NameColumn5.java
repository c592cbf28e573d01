package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Column showing the bare repository name without the owner.
 */
class NameColumn5 extends DelegatingComparator
{
    final GitHubHost host;
    
    NameColumn5(GitHubHost host, String manager)
    {
        super(manager);
        this.host = host;
    }

    public String getName(@NotNull RepositoryItem repository)
    {
        return repository.getRepository().getRepositoryId().getName();
    }

    @Override
    public String computeText(@NotNull Object repository)
    {
        return getName((RepositoryItem)repository);
    }
}
