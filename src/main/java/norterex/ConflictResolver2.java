/*
 * Commit action for one selected repository that first checks whether an interrupted operation is
 * pending. A rebase or cherry-pick in progress is offered for continuation through a confirm
 * dialog, an unfinished merge or a single selected local change installs a listener on the command
 * host, and unshelving is handed to UnshelveAction. Otherwise the listed files with a changed
 * status go to a commit. commitChanges warns on an empty list or schedules the commit, and
 * runMerge opens the merge commit dialog with a preloaded message.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ConflictResolver2 extends MercurialActionBase
{
  /**
   * Statuses that count as committable changes; they decide applicability and filter the files
   * offered for commit.
   */
  private static final Set SPECIAL_STATES = StatusType.setOf( StatusType.ADDED, StatusType.COPIED, StatusType.MISSING, StatusType.MODIFIED, StatusType.MERGED, StatusType.REMOVED, StatusType.UNTRACKED );
  /**
   * Directory-model states that make a single selected change applicable even when no listed file
   * has a special status.
   */
  private static final Set SPECIAL_OPERATIONS = FileStatus.of( FileStatus.MISSING, FileStatus.TRACKED );

  final LogContext commands;
  final WindowStateProvider statusSource;
  final MercurialViewContext runner;
  final CompareLauncher fileOps;
  private final Marker resolver;
  final ToggleFactory conflictSource;
  final SuppressionStore progress;

  public ConflictResolver2( @NotNull ToggleFactory conflictSource, @NotNull HgRepositorySelection selection,
    @NotNull WindowStateProvider statusSource, @NotNull MercurialViewContext runner,
    @NotNull CompareLauncher fileOps, @NotNull LogContext commands, @NotNull Marker resolver,
    @NotNull SuppressionStore progress )
  {
    super( selection, runner );
    this.conflictSource = conflictSource;
    this.commands = commands;
    this.statusSource = statusSource;
    this.runner = runner;
    this.fileOps = fileOps;
    this.resolver = resolver;
    this.progress = progress;
    register();
  }

  @Override
  protected boolean isApplicableTo( @NotNull HgRepositorySelection selection )
  {
    // Only a single selected repository is handled, and performOn asserts the same. Otherwise the
    // action applies when a listed file has a status in SPECIAL_STATES, or when the directory
    // model holds exactly one entry with a state in SPECIAL_OPERATIONS.
    if ( selection.getSelectedSet().size() != 1 ) return false;

    Selection listModel = selection.getListModel();
    CommitSelection dir = selection.getDirectoryModel();
    if ( listModel.hasAnyStatus( SPECIAL_STATES ) )
    {
      return true;
    }
    return dir.isSingle() && dir.containsAny( SPECIAL_OPERATIONS );
  }

  @Override
  protected boolean computeApplicable( @NotNull HgRepositorySelection selection )
  {
    // Enabled when the list has any file or the directory model has a single change, regardless of
    // their statuses.
    if ( selection.getListModel().size() > 0 ) return true;
    return selection.getDirectoryModel().getSingle() != null;
  }

  @Override
  protected void performOn( @NotNull HgRepositorySelection selection )
  {
    Set sel = selection.getSelectedSet();
    Assertions.check( sel.size() == 1 );
    CommitSelection dir = selection.getDirectoryModel();
    Selection listModel = selection.getListModel();
    HgRepositoryNode node = (HgRepositoryNode) sel.iterator().next();
    SetRefFilter collisions = new SetRefFilter( SPECIAL_STATES );
    // The repository state is checked before the selection content, so a pending rebase,
    // cherry-pick, merge or unshelve takes over even when files are selected.
    HgRepositoryState state = node.getKind();
    if ( state == HgRepositoryState.REBASING )
    {
      // repository is in the rebasing state
      DialogParent parent = this.runner.getDialogParent();
      // While local changes remain, the rebase is not offered; the error asks to resolve the
      // conflicts first.
      if ( node.isDirty() )
      {
        String title = CommitTexts.getCommitLabel();
        Dialogs.showErrorAsync( title, "Can't continue the rebase with local conflict.", "Please resolve the conflicts first.", false, parent );
        return;
      }

      CheckboxDialog dlg = new CheckboxDialog( RebaseTexts.rebaseName(), "Do you want to continue the rebase?",
              "The repository is in 'rebasing' state. Instead of committing, you may continue the rebase.",
              "Continue", false, null, parent );
      // The continue operation runs only through RebaseContinueTask's confirmed branch.
      dlg.show( new RebaseContinueTask( this, node ) );
      return;
    }

    if ( state == HgRepositoryState.CHERRY_PICKING )
    {
      // repository is in the cherry-picking state
      DialogParent parent = this.runner.getDialogParent();
      if ( node.isDirty() )
      {
        String title = CommitTexts.getCommitLabel();
        Dialogs.showErrorAsync( title, "Can't continue the cherry-pick with local conflict.", "Please resolve the conflicts first.", false, parent );
        return;
      }

      CheckboxDialog dlg = new CheckboxDialog( CherryPickTexts.rawName(), "Do you want to continue the cherry-pick?",
              "The repository is in 'cherry-picking' state. Instead of committing, you may continue the cherry-pick.",
              "Continue", false, null, parent );
      dlg.show( new ContinueCherryPickAction( this, node ) );
      return;
    }

    if ( state == HgRepositoryState.MERGING )
    {
      // repository is in the merging state
      CommandHost bc = this.runner.getSettings();
      // The merge commit is not started here; the listener set as runner receives the tree node
      // and the SPECIAL_STATES filter.
      bc.setRunner( new ChangesetListener( this, collisions, node.getTreeNode(), node ) );
      return;
    }

    if ( state == HgRepositoryState.UNSHELVING )
    {
      // repository is in the unshelving state
      UnshelveAction.confirmUnshelve( true, false, node, this.runner );
      return;
    }

    // A single directory-model change gets its own listener carrying that change's status;
    // otherwise the listed files are filtered to SPECIAL_STATES and committed without amending.
    LocalChange one = dir.getSingle();
    if ( one != null )
    {
      CommandHost bc = this.runner.getSettings();
      bc.setRunner( new ChangesetSelectionListener( this, collisions, one.getStatus(), node ) );
    }
    else
    {
      EntryList files = EntryList.fromSource( listModel, new SetRefFilter( SPECIAL_STATES ) );
      commitChanges( files, node, false );
    }
  }

  final void commitChanges( EntryList files, HgRepositoryNode node, boolean amend )
  {
    // An empty list shows a warning and schedules nothing; otherwise a CommitStatusProvider
    // carrying the amend flag is scheduled on the command host.
    if ( files.isEmpty() )
    {
      String title = CommitTexts.getCommitLabel();
      String msg = "No changed files were found in your repository.";
      Dialogs.showWarningAsync( title, "There is nothing to commit.", msg, false, this.runner.getDialogParent() );
    }
    else
    {
      CommandHost bc = this.runner.getSettings();
      bc.schedule( new CommitStatusProvider( this, node, files, amend ) );
    }

  }

  void runMerge( HgRepositoryNode node, EntryList collisions )
  {
    // The dialog starts from the message loaded by analyzeConflict, and the same message object is
    // handed to CommitTask through dlg2.show.
    HgPendingMessage pmt = this.analyzeConflict( node );
    OnOffState show = this.conflictSource.createToggle( node );
    ChangeStatus2 showStatus = this.conflictSource.getChangeStatus();
    CommitDialog dlg2 = new CommitDialog( collisions, true, true, null, "not applicable while in merging state", this.fileOps, node, this.commands, this.statusSource, show, showStatus, pmt, this.progress, this.runner.getDialogParent() );
    dlg2.show( new CommitTask( this, node, pmt ) );
  }

  HgPendingMessage analyzeConflict( HgRepositoryNode node )
  {
    // A failed load is swallowed, so the caller always gets a message object, possibly without a
    // loaded message.
    HgPendingMessage pmt = new HgPendingMessage( node );

    try
    {
      pmt.loadMessage();
    }
    catch ( NorteRexException ignored )
    {
      // go on without a preloaded message
    }

    return pmt;
  }
}
