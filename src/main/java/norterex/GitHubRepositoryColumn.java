/*
 * Leading repository column: it draws the owner with a trailing slash in an auxiliary color
 * followed by the name, and orders rows by group index, then owner, then name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubRepositoryColumn extends AbstractColumn
{
    final GitHubHost host;
    
    GitHubRepositoryColumn(GitHubHost host, String provider)
    {
        super(provider);
        this.host = host;
    }

    protected void writeRow(@NotNull RepositoryItem repository, @NotNull TextAttributes string)
    {
        RepositoryId repositoryId = repository.getRepository().getRepositoryId();
        
        string.appendColored(repositoryId.getOwner() + "/", new ColorSpec("table.auxiliary.foregroundDark"));
        // Only the name becomes link data; the owner prefix is plain colored text.
        string.setLinkData(repositoryId.getName());
    }

    /**
     * Each stage returns as soon as it finds a difference, passing the reverse flag to applyOrder.
     * For example, a row with index 0 and owner "b" and a row with index 2 and owner "a" are
     * ordered by the index alone; owners are compared only when indexes match, and names only when
     * owners match too.
     */
    public int compareRows(@NotNull RepositoryItem first, @NotNull RepositoryItem second, boolean reverse)
    {
        int result = Comparisons.compareInts(first.getIndex(), second.getIndex());
        
        if (result != 0)
            return Comparisons.applyOrder(result, reverse);
        
        RepositoryId firstRepositoryId = first.getRepository().getRepositoryId();
        RepositoryId secondRepositoryId = second.getRepository().getRepositoryId();
        // Owner and name go through compareNullable rather than a direct compareTo call.
        result = Comparisons.compareNullable(firstRepositoryId.getOwner(), secondRepositoryId.getOwner());
        
        if (result != 0)
            return Comparisons.applyOrder(result, reverse);
        
        result = Comparisons.compareNullable(firstRepositoryId.getName(), secondRepositoryId.getName());
        
        return Comparisons.applyOrder(result, reverse);
    }

    @Override
    protected void addText(@NotNull Object repository, @NotNull TextAttributes string)
    {
        writeRow((RepositoryItem)repository, string);
    }

    @Override
    public int compareWithOrder(@NotNull Object partSpecifier, @NotNull Object delegate, boolean subcommand)
    {
        return compareRows((RepositoryItem)partSpecifier, (RepositoryItem)delegate, subcommand);
    }
}
