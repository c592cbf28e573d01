/*
 * Table column that shows each file either by its name or by its repository-relative path, sorts
 * rows by natural order of that same text, and builds an icon cell with an optional conflict
 * overlay. The two factory methods pick the mode, and the Object-typed overrides cast to
 * CommitContext and forward to the typed methods. Which path is shown depends on the files view's
 * anchor type, read at every call through resolveFile. Lock details for FileState2 rows are
 * appended as overlay text using the date formats captured at construction.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class FileNameColumn extends AbstractColumn
{
  private final LookupSource node;
  final int scale;
  private final FilesViewModel filesView;
  private final boolean relativePath;
  private final DateFormats2 renderContext;

  /**
   * Only a FileState2 row in a view anchored at the index takes its path from getRightRefId. Every
   * other row, including any that is not a FileState2, uses getTags.
   */
  public static UnixPath resolveFile( @NotNull CommitContext commit, @NotNull FilesViewModel filesView )
  {
    if( commit instanceof FileState2 ) {
      if( filesView.getAnchorType() == RevisionTarget.INDEX ) {
        return ((FileState2)commit).getRightRefId();
      }
      else {
        return commit.getTags();
      }
    }
    else {
      return commit.getTags();
    }
  }

  public static TableModel createNameColumn( @NotNull LookupSource node, int scale, @NotNull FilesViewModel filesView )
  {
    return new FileNameColumn( "Name", node, scale, filesView, false );
  }

  public static TableModel createRelativePathColumn( @NotNull LookupSource node, int scale, @NotNull FilesViewModel filesView )
  {
    return new FileNameColumn( "Relative Path", node, scale, filesView, true );
  }

  /**
   * The render context is read once here, so the column keeps the date formats the view had when
   * the column was created.
   */
  private FileNameColumn( String name, @NotNull LookupSource node, int scale, @NotNull FilesViewModel filesView, boolean relativePath )
  {
    super( name );
    this.node = node;
    this.scale = scale;
    this.filesView = filesView;
    this.relativePath = relativePath;
    renderContext = filesView.getRenderContext();
    setTooltipSource( TextTruncator.END );
  }

  /**
   * Compares exactly the text the column shows, so sorting in relative mode orders by full path
   * and in name mode by last segment only.
   */
  public int compare( @NotNull CommitContext left, @NotNull CommitContext right, boolean ascending )
  {
    final String leftName = getPath( left );
    final String rightName = getPath( right );
    final int result = Comparisons.compareNaturally( leftName, rightName );
    return Comparisons.applyOrder( result, ascending );
  }

  /**
   * In relative mode the directory part, including its trailing slash, is appended in the info
   * colour and only the last segment becomes link data. For example "src/a/B.java" gives "src/a/"
   * coloured and "B.java" as the link. A path with no slash after index 0 stays whole.
   */
  protected void renderText( @NotNull CommitContext commit, @NotNull TextAttributes model )
  {
    String name = getPath( commit );
    if( relativePath ) {
      int separator = name.lastIndexOf( '/' );
      if( separator > 0 ) {
        model.appendColored( name.substring( 0, separator + 1 ), Themes.info );
        name = name.substring( separator + 1 );
      }
    }
    model.setLinkData( name );
  }

  /**
   * Conflict items are looked up only for ListedFileEntry or ManagedCallbackTask rows. Any
   * returned item turns the overlay on, and the overlay is drawn enabled if at least one item is
   * active.
   */
  public Drawable createCell( @NotNull CommitContext commit )
  {
    final Drawable icon = getStatusIcon( commit ).getIcon();

    List<LineItem> lineItems;
    if( (commit instanceof ListedFileEntry) || (commit instanceof ManagedCallbackTask) ) {
      lineItems = node.getItems( ChangeEntry3.of( commit, false, false ), DiffSide.BOTH );
    }
    else {
      lineItems = Collections.emptyList();
    }
    boolean hasConflicts = false;
    boolean resolved = false;
    if( !lineItems.isEmpty() ) {
      hasConflicts = true;
      for( LineItem lineItem : lineItems ) {
        // Uses or-assign so a single active item is enough. The loop visits every item without
        // stopping early.
        resolved |= lineItem.isActive();
      }
    }

    // The overlay starts right after the icon. The cell height is at least 16 * scale: at scale 2
    // with a 20-pixel icon it is 32.
    int overlayMargin = icon.getWidth();
    final int iconWidth = Math.max( 16 * scale, icon.getHeight() );
    return new FileCellRenderer( this, iconWidth, icon, hasConflicts, overlayMargin, resolved );
  }

  public void renderOverlay( @NotNull CommitContext commit, int width, @NotNull TextAttributes model )
  {
    if( commit instanceof FileState2 ) {
      final FileState2 fileState = (FileState2)commit;
      NameColumn3.appendLockTooltip( fileState.getMode(), fileState.getKind(), fileState.getLockState(), fileState.getSource(), model, renderContext );
    }
  }

  @Override
  public int compareWithOrder( @NotNull Object left, @NotNull Object right, boolean ascending )
  {
    return compare( (CommitContext)left, (CommitContext)right, ascending );
  }

  @Override
  protected void addText( @NotNull Object node, @NotNull TextAttributes text )
  {
    renderText( (CommitContext)node, text );
  }

  @Override
  public Drawable isValid( @NotNull Object element )
  {
    return createCell( (CommitContext)element );
  }

  @Override
  public void paintCell( @NotNull Object node, int rowIndex, @NotNull TextAttributes text )
  {
    renderOverlay( (CommitContext)node, rowIndex, text );
  }

  /**
   * In relative mode the path has no leading slash; otherwise only the final name is returned.
   */
  private String getPath( CommitContext commit )
  {
    final UnixPath file = resolveFile( commit, filesView );
    final String path;
    if( relativePath ) {
      path = file.withoutLeadingSlash();
    }
    else {
      path = file.getName();
    }
    return path;
  }

  /**
   * For rows that are not FileState2, the code casts to AbstractRepoNode and picks the icon by
   * change type. Submodules get BranchIcon variants and other entries get LockStateIcon variants,
   * with RENAMED and COPIED sharing the renamed icon.
   */
  private IconSource getStatusIcon( CommitContext commit )
  {
    if( commit instanceof FileState2 ) {
      final FileState2 node = (FileState2)commit;
      // With an index anchor, every FileState2 is shown with the UNCHANGED status rather than its
      // own.
      final FileStatusType status4 = (filesView.getAnchorType() == RevisionTarget.INDEX ) ? FileStatusType.UNCHANGED : node.getFileStatusType();
      return NameColumn3.pickStateKind( node.getKey(), status4, node.getDetail(), node.getLockState(), node.getSource() );
    }
    else {
      final AbstractRepoNode node = (AbstractRepoNode)commit;
      final DiffChangeType context = node.getFileStatus();
      final EntryKind kind = node.getKind();

      if( context == DiffChangeType.NEW ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.added : LockStateIcon.untracked;
      }

      if( context == DiffChangeType.MODIFIED_IN_INDEX ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.modified : LockStateIcon.modifiedIndexModified;
      }

      if( context == DiffChangeType.ADDED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.indexAdded : LockStateIcon.added;
      }

      if( context == DiffChangeType.DELETED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.deleted : LockStateIcon.deleted;
      }

      if( context == DiffChangeType.REMOVED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.modified : LockStateIcon.removed;
      }

      if( context == DiffChangeType.RENAMED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.modified : LockStateIcon.renamed;
      }

      if( context == DiffChangeType.COPIED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.modified : LockStateIcon.renamed;
      }

      if( context == DiffChangeType.MODIFIED ) {
        return (kind == EntryKind.SUBMODULE) ? BranchIcon.modified : LockStateIcon.modified;
      }

      // Any change type not matched above, including null, throws with that type's text.
      throw new RegistrationException( String.valueOf( context ) );
    }
  }
}
