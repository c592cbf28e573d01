/*
 * Text column showing the name part of each row's repository id, the counterpart of
 * GitHubOwnerColumn; computeText casts its row to RepositoryItem, so other row types fail.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubRepositoryNameColumn extends TextOrderedColumn
{
    final GitHubHost host;
    
    GitHubRepositoryNameColumn(GitHubHost host, String manager)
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
