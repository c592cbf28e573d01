/*
 * Acts on a single selected item by one of three paths. Conflicted items go to the resolver or the
 * conflict solver, items needing the compare-based conflict manager go there, and other revertable
 * items are reverted. Returns false only when the selection has no single item.
 */
package norterex;

import java.util.Collections;

public final class RevertConflictAction
{
  private final RepoView selection;
  final CompareViewFactory refresher;
  private final RemoteCatalog repositoryAccess;
  final ViewActionContext context;
  private final FileCompareActions conflictManager;


  public RevertConflictAction( final RepoView selection, final CompareViewFactory refresher, final RemoteCatalog repositoryAccess, final FileCompareActions conflictManager, final ViewActionContext context )
  {
    this.selection = selection;
    this.refresher = refresher;
    this.repositoryAccess = repositoryAccess;
    this.context = context;
    this.conflictManager = conflictManager;
  }


  public boolean execute()
  {
    final FileSelection fileSelection = selection.getSelection();
    ItemDetail item = fileSelection.getSingle();
    if ( item == null )
    {
      return false;
    }

    final KeyedSource commit = item.getPath();

    if ( isSimpleCase( item ) )
    {
      // A conflicted item with details is resolved directly; without details the solver runs as a
      // queued background task.
      if ( item.getDetail() != null )
      {
        ResolveConflictsAction.resolveConflicts( fileSelection.getItems(), context, refresher );
      }
      else
      {
        context.getTaskQueue().setRunner( new ConflictSolverOperation( this, item, commit, fileSelection ) );
      }
    }
    else if ( needsConflictManager( item ) )
    {
      conflictManager.handleSelection( Collections.singleton( item ) );
    }
    else if ( isRevertable( item ) )
    {
      RevertAction2.revertCommits( Collections.singletonList( commit ), repositoryAccess, context );
    }

    return true;
  }


  private boolean isSimpleCase( final ItemDetail ItemDetail )
  {
    return ItemDetail.getKey() == IndexStatusType.CONFLICTED;
  }


  private boolean needsConflictManager( final ItemDetail item )
  {
    final FileStatusType status = item.getFileStatusType();
    if (  status != FileStatusType.UNKNOWN )
    {
      final IndexStatusType change = item.getKey();

      // The manager is needed when the status is known and is neither an added index entry with an
      // unchanged file nor an unchanged file with an unchanged index.
      if ( !( change == IndexStatusType.ADDED && FileStatusType.isUnchangedKind( status ) ) )
      {
        if ( !( FileStatusType.isUnchangedKind( status ) && !IndexStatusType.isChanged( change ) ) )
        {
          return true;
        }
      }
    }
    // Otherwise only if the manager has a file for the item.
    return conflictManager.getFile( item ) != null;
  }


  private boolean isRevertable( final ItemDetail ItemDetail )
  {
    // Not revertable when unchanged on disk or removed in the index.
    return ItemDetail.getFileStatusType() != FileStatusType.UNCHANGED && ItemDetail.getKey() != IndexStatusType.REMOVED;
  }
}
