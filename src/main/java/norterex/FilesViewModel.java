/*
 * Holds the state behind a files table: the unfiltered file list, the anchor type (working tree,
 * index or a commit), the selection anchor with its selected files, and visibility flags saved in
 * preferences. setFiles stores a new list and calls updateSelection, which filters the list,
 * replaces the table rows and restores the selection. setSelection and refreshSelection pass the
 * anchor and selected refs to a LogFilesUpdater. Listeners in the change notifier are told when
 * the anchor type changes or a visibility action fires. Several UI fields are assigned from
 * outside after construction, and setupColumns must run before relayout.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilesViewModel implements Options
{
  /**
   * Both properties are read once when the class loads, so later changes to them are not seen
   * here.
   */
  private static final boolean showModeInTitle = new ShowModeInTitleProp().getValue();
  private static final boolean includeIndexOnlyFiles = new IncludeIndexOnlyFilesProp().getValue();
  private static final Logger2 log = LoggerFactory.getLogger( "log.files" );

  private final ChangeListenerList changeNotifier;

  private final NodeCacheProvider repository;
  final ColumnSettings tableModel;
  private final Settings prefs;
  final LookupSource rootNode;
  final ContentProvider history;
  private final RefResolver nodeFactory;
  private final WtIndexSettings indexSettings;
  private final DateFormats2 dateFormats;

  private final LogFilesUpdater selectionUpdater;
  final SearchBox fileKeyFactory;
  private final StatusVisibilityFilter sorter;

  /**
   * The last list given to setFiles; updateSelection derives the table rows from it on every call.
   */
  private List files = Collections.emptyList();
  /**
   * Null, WORKING_TREE, INDEX or a CommitRevisionTarget, as asserted in setFiles; filtering and
   * titles branch on it.
   */
  RevisionTarget anchorType;
  private RevisionRange anchor;
  /**
   * Refs last sent to the updater; setSelection compares against them to skip repeated updates.
   */
  private List selectedFiles;
  ChangeEntry3 preferredFile;
  private boolean showUnchanged;
  private boolean showUnchangedAssumed;
  private boolean showUnversioned;
  private boolean showIgnored;
  private boolean showRenameSources;
  private boolean showSkipped;
  boolean showStaged;

  /**
   * These fields are not set by the constructor and must be assigned before any method that
   * dereferences them runs.
   */
  AcceleratorTable table;
  ObservableEditorField decorations;
  ToolbarFactory viewer;
  /**
   * When non-null, updateSelection shows only the rows it matches.
   */
  @Nullable ObjectMatcher filter;
  HiddenFilesLabel statusListener;
  private ToolbarContentBuilder layout;
  private FocusGroupPanel viewerNode;

  public FilesViewModel( @NotNull NodeCacheProvider repository, @NotNull RefResolver nodeFactory, @NotNull RepositoryManager repositoryManager, @NotNull ControlShellTask shellTask,
                         @NotNull TaskContext taskContext, @NotNull ColumnSettings tableModel, @NotNull Settings prefs, @NotNull LookupSource rootNode, Enableable enableable,
                         @NotNull ContentProvider history, @NotNull Control control, @NotNull WtIndexSettings indexSettings, @NotNull DateFormats2 dateFormats )
  {
    changeNotifier = new ChangeListenerList();

    this.repository = repository;
    this.tableModel = tableModel;
    this.prefs = prefs;
    this.rootNode = rootNode;
    this.history = history;
    this.nodeFactory = nodeFactory;
    this.indexSettings = indexSettings;
    this.dateFormats = dateFormats;

    selectionUpdater = new LogFilesUpdater( this, nodeFactory, repositoryManager, shellTask, taskContext, control );
    sorter = new StatusVisibilityFilter( this, enableable );
    fileKeyFactory = SearchBox.create();

    // Unversioned and staged files are shown by default; the other categories are hidden until
    // enabled.
    showUnchanged = prefs.getBoolean( "git.log.viewUnchanged", false );
    showUnchangedAssumed = prefs.getBoolean( "git.log.viewUnchangedAssumed", false );
    showUnversioned = prefs.getBoolean( "git.log.viewUnversioned", true );
    showIgnored = prefs.getBoolean( "git.log.viewIgnored", false );
    showRenameSources = prefs.getBoolean( "git.log.viewRenameSources", false );
    showSkipped = prefs.getBoolean( "git.log.viewSkipped", false );
    showStaged = prefs.getBoolean( "git.log.viewStaged", true );
    selectedFiles = Collections.emptyList();
  }

  @Override
  public boolean isIndexAnchor()
  {
    return (anchorType == RevisionTarget.INDEX);
  }

  @Override
  public boolean isIndexOnlyNodeHidden()
  {
    return !includeIndexOnlyFiles;
  }

  @Override
  public boolean isShowUnchanged()
  {
    return showUnchanged;
  }

  @Override
  public boolean isShowUnchangedAssumed()
  {
    return showUnchangedAssumed;
  }

  @Override
  public boolean isShowUnversioned()
  {
    return showUnversioned;
  }

  @Override
  public boolean isShowIgnored()
  {
    return showIgnored;
  }

  @Override
  public boolean isShowRenameSources()
  {
    return showRenameSources;
  }

  @Override
  public boolean isShowSkipped()
  {
    return showSkipped;
  }

  @Override
  public boolean isShowStaged()
  {
    return showStaged;
  }

  public boolean isTableDisposed()
  {
    return table.isDisposed();
  }

  public @NotNull AcceleratorTable getTable()
  {
    return table;
  }

  public @NotNull DateFormats2 getRenderContext()
  {
    return dateFormats;
  }

  /**
   * Keeps the page so updateTitle can relabel it later.
   */
  public FocusGroupPanel createViewer( FocusTracker vr )
  {
    viewerNode = new FileFilterPage( this, "files", HistoryTexts.filesTitle(), vr );
    return viewerNode;
  }

  /**
   * Both handlers are attached to table, so table must already be assigned.
   */
  public void initActions( @NotNull ContextBinder contextBinder, @NotNull ToolRegistry toolRegistry, @NotNull ViewActionContext actionContext, @NotNull RepoView commitSelection,
                           CompareViewFactory compareViewFactory, RemoteCatalog remoteCatalog, FileCompareActions compareActions, ToolActionFactory3 toolActionFactory )
  {
    final RevertConflictAction revertAction = new RevertConflictAction( commitSelection, compareViewFactory, remoteCatalog, compareActions, actionContext );
    table.addActivationHandler( new GuardedAction( this, revertAction, contextBinder ) );

    final ToolbarMenuProvider toolbarMenu = new ToolbarMenuProvider( contextBinder.getMainRegistry(), toolRegistry, toolActionFactory );
    final CommitMenu commitMenu = new CommitMenu( contextBinder.getMainRegistry(), toolRegistry, toolActionFactory );
    table.setCellStyler( new FilePopupMenuHandler( this, commitMenu, toolbarMenu ) );
  }

  public @Nullable RevisionRange getFileSelection()
  {
    return anchor;
  }

  /**
   * Returns a key only when the anchor's from side is a commit target; it is null with no anchor
   * or with any other target.
   */
  public @Nullable TextSource2 getSelectionAnchorKey()
  {
    if( anchor == null ) {
      return null;
    }

    final RevisionTarget from = anchor.getFrom();
    if( from instanceof CommitRevisionTarget ) {
      return ((CommitRevisionTarget)from).getTarget();
    }
    return null;
  }

  public @Nullable TextSource2 getAnchorKey()
  {
    return anchorType instanceof CommitRevisionTarget ? ((CommitRevisionTarget)anchorType).getTarget() : null;
  }

  public @Nullable RevisionTarget getAnchorType()
  {
    return anchorType;
  }

  public @Nullable ChangeEntry3 getPreferredFile()
  {
    return preferredFile;
  }

  /**
   * Must run on the SWT thread, and silently does nothing when no node cache exists.
   */
  public void setSelection( @NotNull RevisionRange newAnchor, @NotNull List newSelection )
  {
    UiThread.checkSwtThread();

    final GraphLogModel repositoryContext = repository.getNodeCache();
    if( repositoryContext == null ) {
      return;
    }

    final boolean isRepository = (repositoryContext.getRepositoryContext() == EntryKind.DIRECTORY);
    final List firstRevisions;
    if( (newSelection.size() == 1) && isRepository ) {
      // a single directory selection is replaced by the file currently selected in the table
      firstRevisions = new ArrayList();

      // With no table row selected the list stays empty, which still counts as a change if the
      // previous selection was not empty.
      final CommitContext repositoryFile = (CommitContext)table.getSelectedRow();
      if( repositoryFile != null ) {
        firstRevisions.add( repositoryFile.getRefs() );
      }
    }
    else {
      firstRevisions = new ArrayList( newSelection );
    }

    // List equality is order-sensitive, so the same files in a new order still trigger an update.
    if( Objects.equals( newAnchor, anchor ) && Objects.equals( firstRevisions, selectedFiles ) ) {
      return;
    }

    anchor = newAnchor;
    selectedFiles = firstRevisions;
    final BranchNode nodeContext = repositoryContext.getCurrent();
    selectionUpdater.update( nodeContext.getRoot(), newAnchor, firstRevisions );
  }

  public void clearSelection()
  {
    anchor = null;
    selectionUpdater.update( null, null, Collections.emptyList() );
  }

  /**
   * At the index anchor, FileState2 entries with a null mode are dropped; other anchors copy the
   * list unchanged. Listener notification, toolbar rebuild and title update happen only when the
   * anchor type changes.
   */
  public void setFiles( @NotNull List newFiles, @Nullable RevisionTarget newAnchorType, @Nullable CommitContext preferredSelectionFile )
  {
    Assertions.check( (newAnchorType == null) || (newAnchorType == RevisionTarget.WORKING_TREE) || (newAnchorType == RevisionTarget.INDEX)
                      || (newAnchorType instanceof CommitRevisionTarget) );

    log.debug( "Set " + newFiles.size() + " files (anchor=" + newAnchorType + ";preferredSelectionFile=" + preferredSelectionFile + ")" );
    // Captured before anchorType is overwritten so the change can be detected afterwards.
    final RevisionTarget oldAnchorType = anchorType;
    if( newAnchorType == RevisionTarget.INDEX ) {
      files = new ArrayList();
      for( Object newFile : newFiles ) {
        final CommitContext file = (CommitContext)newFile;
        if( file instanceof FileState2 ) {
          final FileState2 repoFile = (FileState2)file;
          if( repoFile.getMode() == null ) {
            continue;
          }
        }
        files.add( file );
      }
    }
    else {
      files = new ArrayList( newFiles );
    }
    anchorType = newAnchorType;
    // Must follow the assignment above, because filtering branches on the new anchor type.
    updateSelection( preferredSelectionFile );
    table.redraw();

    if( !Objects.equals( oldAnchorType, newAnchorType ) ) {
      changeNotifier.notifyListeners( this );
      relayout();

      if( indexSettings.isEnabled() && showModeInTitle ) {
        updateTitle();
      }
    }
  }

  /**
   * Only cancels pending updater work; the rows themselves are not rebuilt here.
   */
  public void refreshTable()
  {
    selectionUpdater.cancel();
  }

  /**
   * Registers an updater listener that notifies the change listeners, and builds seven visibility
   * actions sharing the same notifier. The stored layout adds them in a fixed order that differs
   * from creation order: staged comes third. An options menu with no filler is added last.
   */
  public void setupColumns( ActionMap localMap )
  {
    setFilter( kind -> changeNotifier.notifyListeners( FilesViewModel.this ) );
    final UiAction toggle = ShowFilesAction.createShowUnchangedAction( FilesViewModel.this, changeNotifier );
    final UiAction toggle2 = ShowFilesAction.createShowUnversionedAction( FilesViewModel.this, changeNotifier );
    final UiAction toggle3 = ShowFilesAction.createShowIgnoredAction( FilesViewModel.this, changeNotifier );
    final UiAction action4 = ShowFilesAction.createShowAssumeUnchangedAction( FilesViewModel.this, changeNotifier );
    final UiAction action5 = ShowFilesAction.createShowSkippedAction( FilesViewModel.this, changeNotifier );
    final UiAction toggle4 = ShowFilesAction.createShowRenameSourceAction( FilesViewModel.this, changeNotifier );
    final UiAction toggle5 = ShowFilesAction.createShowStagedAction( FilesViewModel.this, changeNotifier );

    layout = builder -> {
      builder.addValidatedItem( toggle );
      builder.addValidatedItem( toggle2 );
      builder.addValidatedItem( toggle5 );
      builder.addValidatedItem( toggle3 );
      builder.addValidatedItem( action4 );
      builder.addValidatedItem( action5 );
      builder.addValidatedItem( toggle4 );
      builder.addOptionsMenu( (MenuFiller)null );
    };
  }

  /**
   * Needs layout from setupColumns and an assigned viewer. The composite three levels above the
   * viewer's control is laid out with both flags set to true.
   */
  public void relayout()
  {
    viewer.buildFor( false, layout );
    viewer.getControl().getParent().getParent().getParent().layout( true, true );
  }

  public void applyUpdate( SearchHistory search )
  {
    decorations.setSelected( search );
  }

  /**
   * Re-sends the stored anchor and selected refs; it does nothing without a node cache.
   */
  public void refreshSelection()
  {
    final GraphLogModel repositoryContext = repository.getNodeCache();
    if( repositoryContext == null ) {
      return;
    }
    final BranchNode nodeContext = repositoryContext.getCurrent();
    selectionUpdater.update( nodeContext.getRoot(), anchor, selectedFiles );
  }

  /**
   * Each visibility setter saves under the same key the constructor reads, then rebuilds the rows
   * with no preferred row, so previously selected rows are kept where they are still shown.
   */
  public void setShowUnchanged( boolean b )
  {
    showUnchanged = b;
    prefs.setBoolean( "git.log.viewUnchanged", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowUnchangedAssumed( boolean b )
  {
    showUnchangedAssumed = b;
    prefs.setBoolean( "git.log.viewUnchangedAssumed", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowUnversioned( boolean b )
  {
    showUnversioned = b;
    prefs.setBoolean( "git.log.viewUnversioned", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowIgnored( boolean b )
  {
    showIgnored = b;
    prefs.setBoolean( "git.log.viewIgnored", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowRenameSources( boolean b )
  {
    showRenameSources = b;
    prefs.setBoolean( "git.log.viewRenameSources", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowSkipped( boolean b )
  {
    showSkipped = b;
    prefs.setBoolean( "git.log.viewSkipped", b );
    updateSelection( (CommitContext)null );
  }

  public void setShowStaged( boolean b )
  {
    showStaged = b;
    prefs.setBoolean( "git.log.viewStaged", b );
    updateSelection( (CommitContext)null );
  }

  public void setFilter( DateChangeListener listener )
  {
    selectionUpdater.addListener( listener );
  }

  public UiAction getDecorationModel()
  {
    return decorations.createMenu();
  }

  /**
   * The supplier is evaluated at call time over all table rows, not only the selected ones. For
   * working tree or index anchors it casts every row to FileState2 and collects the repo files
   * that pass the GitCommitAction filter; for any other anchor it returns an empty set.
   */
  public SelectionSupplier getSelectedFiles()
  {
    return () -> {
      final List<CommitContext> items = table.getRows();
      final Set selectedFiles = new HashSet( items.size() );
      if( (anchorType == RevisionTarget.WORKING_TREE) || (anchorType == RevisionTarget.INDEX )) {
        final FileStatusFilter selectionFilter = GitCommitAction.refresh();
        for( CommitContext item : items ) {
          final FileState2 file = (FileState2)item;
          if( !selectionFilter.matches( file.getKey(), file.getFileStatusType(), file.getDetail() )) {
            continue;
          }
          selectedFiles.add( file.getRepoFile() );
        }
      }
      return selectedFiles;
    };
  }

  /**
   * Commit anchors and a null anchor both get the plain files title. Requires viewerNode from
   * createViewer.
   */
  private void updateTitle()
  {
    String title;
    if( anchorType == RevisionTarget.INDEX ) {
      title = HistoryTexts.indexFilesTitle();
    }
    else if( anchorType == RevisionTarget.WORKING_TREE ) {
      title = HistoryTexts.workingTreeFilesTitle();
    }
    else {
      title = HistoryTexts.filesTitle();
    }

    viewerNode.setLabel( title );
  }

  void updateSelection( @Nullable CommitContext preferredSelection )
  {
    log.debug( "Update files (preferredSelection=" + preferredSelection + ")" );

    // Refs of the currently selected rows are captured before the rows are replaced, so the
    // selection can be restored by ref afterwards.
    final Set fileRevisions = new HashSet();
    {
      final List<CommitContext> fileNodes = table.getSelectedRows();
      for( CommitContext fileNode : fileNodes ) {
        fileRevisions.add( fileNode.getRefs() );
      }
    }

    log.debug( "  ... current selection: " + fileRevisions );

    final List filteredFiles = new ArrayList();
    final List ignoredFiles = new ArrayList();
    final HiddenFilesSummary hiddenFilesInfo;
    // For working tree and index anchors, the sorter splits the files into shown and ignored lists
    // and reports what was hidden. For other anchors, every file goes into the ignored list and
    // only NEW entries are hidden, unless showUnchanged is set: for example 10 files with 3 NEW
    // gives create(0, 3, 0).
    if( (anchorType == RevisionTarget.WORKING_TREE) || (anchorType == RevisionTarget.INDEX) ) {
      final ListBackedSelection filesIterator = new ListBackedSelection( files );
      hiddenFilesInfo = sorter.apply( filesIterator, filteredFiles, ignoredFiles, true, new HashMap() );
    }
    else {
      ignoredFiles.addAll( files );
      for( Object file1 : files ) {
        final CommitContext fileNode = (CommitContext)file1;
        if( (((AbstractRepoNode)fileNode).getFileStatus() == DiffChangeType.NEW) && !showUnchanged ) {
          continue;
        }
        filteredFiles.add( fileNode );
      }
      hiddenFilesInfo = HiddenFilesSummary.create( 0, files.size() - filteredFiles.size(), 0 );
    }

    // The finally block resumes updates even if filtering or row replacement throws.
    table.suspendUpdates();
    final Set filesToSelect = new HashSet();

    try {
      final Set highlightedRows = new HashSet();
      final List displayedFiles;
      // Matching shown rows come first, followed by matching ignored rows not already added. The
      // second group is highlighted only when at least one shown row matched; with no such match,
      // the ignored matches appear without highlight.
      if( filter != null ) {
        final Set matchingRows = new HashSet();
        displayedFiles = new ArrayList();

        for( Object filteredFile : filteredFiles ) {
          final CommitContext repoFileNode = (CommitContext)filteredFile;
          if( filter.matches( repoFileNode ) ) {
            displayedFiles.add( repoFileNode );
            matchingRows.add( repoFileNode );
          }
        }

        final boolean matchingRowsExist = (displayedFiles.size() > 0);
        for( Object ignoredFile : ignoredFiles ) {
          final CommitContext repoFileNode = (CommitContext)ignoredFile;
          if( !matchingRows.contains( repoFileNode ) && filter.matches( repoFileNode ) ) {
            displayedFiles.add( repoFileNode );
            if( matchingRowsExist ) {
              highlightedRows.add( repoFileNode );
            }
          }
        }

        TableHighlights.highlight( table, highlightedRows );
        table.replaceRows( displayedFiles, false, false );
      }
      else {
        displayedFiles = filteredFiles;
        table.replaceRows( filteredFiles, false, false );
      }

      // A displayed preferred row wins. Otherwise every displayed row whose ref was selected
      // before is selected again.
      if( (preferredSelection != null) && displayedFiles.contains( preferredSelection ) ) {
        filesToSelect.add( preferredSelection );
      }
      else {
        for( Object displayedFile : displayedFiles ) {
          final CommitContext aDisplayedFiles = (CommitContext)displayedFile;
          if( !fileRevisions.contains( aDisplayedFiles.getRefs() ) ) {
            continue;
          }
          filesToSelect.add( aDisplayedFiles );
        }
      }
    }
    finally {
      table.resumeUpdates();
    }

    log.debug( "  ... files to select: " + filesToSelect );

    // Falls back to the first row when nothing is restored. The selection event fires even when
    // the table is empty.
    if( filesToSelect.size() > 0 ) {
      table.selectItems( filesToSelect );
    }
    else if( table.getRowCount() > 0 ) {
      table.selectFirst();
    }
    table.fireSelectionEvent();

    // The listener receives the hidden summary along with the size of the ignored list.
    if( statusListener != null ) {
      statusListener.update( hiddenFilesInfo, ignoredFiles.size() );
    }
  }
}
