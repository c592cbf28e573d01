/*
 * Action that is enabled when the repository selection holds a single entry, and then has the tree
 * table run selectNodeOf for that entry. The base class asks isApplicableTo for enablement and
 * calls performOn to run it; both cast the context object to RepoContext.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SetReferenceAction extends RepoContextBase
{
    private final RepositoryTreeTable selection;


    public SetReferenceAction (@NotNull RepoContext repoContext, @NotNull RepositoryTreeTable selection)
    {
        super (repoContext);
        this.selection = selection;
        register();
    }


    protected boolean canSetReference (@NotNull RepoContext repoContext)
    {
        // Enabled exactly when getSingle() returns a non-null entry.
        return (repoContext.getRepository().getSingle() != null);
    }


    @Override
    protected boolean isContextDependent()
    {
        return true;
    }


    protected void setReference (@NotNull RepoContext repoContext)
    {
        final TreeSelection repo = repoContext.getRepository();
        // The cast throws ClassCastException if the single entry is not a NodeEntry.
        final NodeEntry revisionId = (NodeEntry) Assertions.checkNotNull (repo.getSingle());

        selection.selectNodeOf (revisionId);
    }


// From class RepoContextBase
    @Override
    protected boolean isApplicableTo (@NotNull final Object cw)
    {
        return canSetReference ((RepoContext) cw);
    }


// From class RepoContextBase
    @Override
    protected void performOn (@NotNull final Object o)
    {
        setReference ((RepoContext) o);
    }
}
