/*
 * Revert action for a repository view. It decides visibility and executability from the view's
 * selection and status, builds the list of paths to act on, and passes that list through an
 * open-files limit check to a deferred task.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RevertAction2
  extends RepositoryAction
{
  private final RemoteCatalog repository;


  public static void revertCommits( final List list, final RemoteCatalog repositoryAccess, final ViewActionContext context )
  {
    final int requiredLimit = list.size();
    // The count checked is the list size, one per path; the real work is wrapped in a
    // DeferredTaskRunnable handed to the guard.
    OpenFilesGuard.checkOpenLimit(
      requiredLimit, OpenFilesTexts.openName(), OpenFilesTexts.openName(),
      new DeferredTaskRunnable( context, list, repositoryAccess ), context.getDialogParent() );
  }


  public RevertAction2( @NotNull final RemoteCatalog repository, final ViewActionContext context)
  {
    super(context );
    this.repository = repository;
  }


  @Override
  public boolean canExecute( @NotNull final RepoView view )
  {
    if ( view.getSelection().isAllSupported() )
    {
      return true;
    }
    if ( view.getRepositorySelection().first() != null )
    {
      return true;
    }

    final SelectionState status = view.getStatus();
    // Otherwise executable only when a status item is present and some path is in state MISSING.
    return ( status.getItem() != null ) && ( status.hasAnyPath( Collections.singleton( FileStatus6.MISSING ) ) );
  }


  @Override
  public boolean isVisible( @NotNull final RepoView view )
  {
    final FileSelection treeSelection = view.getSelection();
    if ( treeSelection.isAllSupported() && ( !treeSelection.isAllMarked() ) )
    {
      return true;
    }
    if ( view.getRepositorySelection().getRevisionCount() > 0 )
    {
      return true;
    }
    return view.getStatus().getItem() != null;
  }


  @Override
  public void execute( @NotNull final RepoView view )
  {
    final RepoItem item = view.getStatus().getItem();
    final Repository repository = view.getRepositorySelection().first();
    List list;
    // A status item takes priority: only its path is used and the file selection is ignored.
    if ( item != null )
    {
      list = Collections.singletonList( item.getPath()) ;
    }
    else
    {
      list = new ArrayList( view.getSelection().getItemFiles() );
      if ( list.isEmpty() && ( repository != null) )
      {
        // With no selected files but a selected repository, the repository root path is used.
        list = Collections.singletonList( RepoPath.of( repository.getAbsoluteDirectory(), UnixPath.ROOT ) );
      }
    }
    revertCommits( list, this.repository, context);
  }
}
