/*
 * Base for actions that narrow the tree table to a subset of its selected items, chosen by the
 * subclass. Enablement depends only on whether the table has rows. Performing the action passes
 * the current selection through filterItems and shows the result.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ListSelectionAction extends RepoContextBase
{
    private final RepositoryTreeTable selection;

    /**
     * Receives the non-empty list of selected items and returns the items to show.
     */
    protected abstract List filterItems (List items);


    protected ListSelectionAction (@NotNull RepoContext repoContext, @NotNull RepositoryTreeTable selection)
    {
        super (repoContext);
        this.selection = selection;
        register();
    }


    protected boolean hasItems (@NotNull RepoContext repoContext)
    {
        // The context is never read. A table with rows enables the action even when nothing is
        // selected, and executeSelection then does nothing.
        return (selection.getRowCount() > 0);
    }


    @Override
    protected boolean isContextDependent()
    {
        return true;
    }


    /**
     * Does nothing when no row is selected; otherwise shows the filtered items, then repaints the
     * table.
     */
    protected void executeSelection (@NotNull RepoContext repoContext)
    {
        List selected = selection.getSelectedItems();

        if (selected.isEmpty())
        {
            return;
        }

        List list = filterItems (selected);
        selection.showItems (list);
        selection.redraw();
    }


// From class RepoContextBase
    @Override
    protected boolean isApplicableTo (@NotNull final Object cw)
    {
        // Both base-class hooks cast the context object to RepoContext.
        return hasItems ((RepoContext) cw);
    }


// From class RepoContextBase
    @Override
    protected void performOn (@NotNull final Object o)
    {
        executeSelection ((RepoContext) o);
    }
}
