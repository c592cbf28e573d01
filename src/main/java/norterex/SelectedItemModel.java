package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class SelectedItemModel
    extends PrCommentsManager
{
    final RepositoryView owner;

    SelectedItemModel( RepositoryView owner, List data, ServiceContext context, RefTree refView, EnvironmentFactory envFactory, DialogParent dialogParent )
    {
        super( data, context, refView, envFactory, dialogParent );
        this.owner = owner;
        // The superclass constructor only registers listeners; currentRepository() runs from their
        // events, after owner is set.
    }

    @Override
    @Nullable
    protected GitRepoSnapshot currentRepository()
    {
        // Null while the change table view does not exist yet.
        return owner.changeTableView == null ? null : owner.changeTableView.getSingleSelection();
    }
}
