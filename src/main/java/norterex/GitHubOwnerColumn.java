/*
 * Text column showing the owner part of each row's repository id; rows arrive as Object and are
 * cast to RepositoryItem, so other row types fail with ClassCastException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubOwnerColumn extends TextOrderedColumn
{
    final GitHubHost host;
    
    GitHubOwnerColumn(GitHubHost host, String maxfd)
    {
        super(maxfd);
        this.host = host;
    }

    public String getOwner(@NotNull RepositoryItem repository)
    {
        return repository.getRepository().getRepositoryId().getOwner();
    }

    @Override
    public String computeText(@NotNull Object repository)
    {
        return getOwner((RepositoryItem)repository);
    }
}
