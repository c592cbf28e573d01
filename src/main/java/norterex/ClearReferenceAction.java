/*
 * Action that is enabled when the repository selection holds a single entry, and then has the tree
 * table run selectRepositoryOf for that entry. The base class asks isApplicableTo for enablement
 * and calls performOn to run it; both cast the context object to RepoContext.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ClearReferenceAction extends RepoContextBase
{
    private final RepositoryTreeTable selection;


    public ClearReferenceAction (@NotNull RepoContext repoContext, @NotNull RepositoryTreeTable selection)
    {
        super (repoContext);
        this.selection = selection;
        register();
    }


    protected boolean canClearReference (@NotNull RepoContext repoContext)
    {
        // Enabled exactly when getSingle() returns a non-null entry.
        return (repoContext.getRepository().getSingle() != null);
    }


    @Override
    protected boolean isContextDependent()
    {
        return true;
    }


    protected void clearReference (@NotNull RepoContext repoContext)
    {
        final TreeSelection repo = repoContext.getRepository();
        // The cast throws ClassCastException if the single entry is not a NodeEntry.
        final NodeEntry revisionId = (NodeEntry) Assertions.checkNotNull (repo.getSingle());

        selection.selectRepositoryOf (revisionId);
    }


// From class RepoContextBase
    @Override
    protected boolean isApplicableTo (@NotNull final Object cw)
    {
        return canClearReference ((RepoContext) cw);
    }


// From class RepoContextBase
    @Override
    protected void performOn (@NotNull final Object o)
    {
        clearReference ((RepoContext) o);
    }
}
