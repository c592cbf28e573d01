/*
 * Copies the titles of the selected branches and tags to the clipboard, one per line, adding tag
 * messages where present. The action applies when the selection has any branch or tag. Its
 * computeApplicable check defers to AbstractRepoTask, and performOn passes the formatted text and
 * the context's display to DpiUtil.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Display;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CopyBranchNamesAction extends AbstractRepoTask
{
  @NotNull
  public static final Accelerator COPY_SHORTCUT;

  public CopyBranchNamesAction( final StashViewModel itemList, final ViewActionContext context )
  {
    super( itemList, context );

    // The super calls reach the inherited setters; this class overrides setName and setKeystroke
    // to do nothing, so later calls leave the name and shortcut unchanged.
    super.setName( "Copy" );
    super.setKeystroke( COPY_SHORTCUT );
    register();
  }

  @Override
  protected boolean allowsToggle()
  {
    return true;
  }

  @Override
  protected boolean isApplicableTo( @NotNull final StashViewModel areaObject )
  {
    return isCopyable( areaObject );
  }

  @Override
  protected boolean computeApplicable( @NotNull final StashViewModel object )
  {
    return isCopyableLocal( object );
  }

  @Override
  protected void performOn( @NotNull final StashViewModel object )
  {
    copyToClipboard( object );
  }

  protected boolean isCopyable( @NotNull final StashViewModel itemList )
  {
    return hasAnyBranch( itemList.getBranchSelection() );
  }

  protected boolean isCopyableLocal( @NotNull final StashViewModel itemList )
  {
    // Calling super bypasses the override above and applies the AbstractRepoTask rule unchanged.
    return super.computeApplicable( itemList );
  }

  protected void copyToClipboard( @NotNull final StashViewModel itemList )
  {
    final String text = formatSelection( itemList.getBranchSelection() );
    final Display parent = context.getDisplay();
    DpiUtil.copyToClipboard( text, parent );
  }

  public static boolean hasAnyBranch( @NotNull final BranchSelectionState selection )
  {
    return selection.hasBranches() || selection.hasTags();
  }

  @NotNull
  public static String formatSelection( final BranchSelectionState selection )
  {
    final StringBuilder builder = new StringBuilder();
    // Branches come first, then tags, and only the tag pass adds messages. For example, branch
    // main and tag v1 with message Release give "main\nv1: Release"; an empty selection gives an
    // empty string.
    appendBranches( builder, selection.getBranches(), false );
    appendBranches( builder, selection.getTags(), true );
    return builder.toString();
  }

  private static void appendBranches( final StringBuilder builder, final List items, final boolean tag )
  {
    for( int i = 0; i < items.size(); i++ )
    {
      // A newline goes before every item except the first in the whole text, so the tag list
      // continues the branch list without a blank line.
      if( builder.length() > 0 ) {
        builder.append( "\n" );
      }
      final RefItem item = (RefItem) items.get( i );
      final BranchName branch = item.getBranch();
      final String text = branch.getTitle();
      builder.append( text );
      if( tag && branch.isTag() ) {
        final String message = item.getTagMessage();
        if( message != null ) {
          builder.append( ": " );
          builder.append( message );
        }
      }
    }
  }

  @Override
  public void setName( final String title )
  {
  }

  @Override
  public void setKeystroke( @Nullable final Accelerator shortcut )
  {
  }

  static
  {
    // Control plus key code 67.
    COPY_SHORTCUT = Accelerator.of( KeyModifiers.CONTROL, 67 );
  }
}
