/*
 * Reverts a list of commits one by one in one repository, optionally committing each revert. Each
 * commit is reverted, gets its pending message built, has its submodules updated, and then goes
 * through the checks: a conflict stops the loop, an empty result is skipped, otherwise autoCommit
 * commits it. Pending message and cherry-pick state are cleared after each commit or empty revert.
 */
package norterex;

import java.util.List;

import com.miratra.q.core.prop.StringProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertCommand
  extends SingleRepositoryTask
{
  private static final StringProperty messageTemplateDesc = new RevertMessageTemplateDesc();

  private final List commits;
  private final boolean autoCommit;
  private final BranchCallback context;
  private final SuppressionStore conflictHelp;
  private final String messageTemplate;


  public RevertCommand( @NotNull final RepositoryRoot repository, @NotNull final List commits, final boolean autoCommit, @NotNull final BranchCallback context, @Nullable final SuppressionStore conflictHelp )
  {
    super( repository );
    this.commits = commits;
    this.autoCommit = autoCommit;
    this.context = context;
    this.conflictHelp = conflictHelp;
    // Read once here, so a property change does not affect a command already built.
    messageTemplate = messageTemplateDesc.getValue();
  }


  @Override
  @Nullable
  protected EdtResult executeOn( @NotNull final Changeset changeset, @NotNull final ClientEnvironment environment, @NotNull final OutputLineSink outputSink, @NotNull final PathChangeListener changeListener, @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken )
    throws NorteRexException
  {
    final GitRepositoryHandle gitRepo = environment.getGitRepo();
    // Set only when autoCommit is on and no template is set; then the message step, the empty
    // check and the commit below are all skipped.
    final boolean ignoreSubmodules = autoCommit && ( messageTemplate == null );
    final PendingMessage pendingMessage = PendingMessage.forRepository( environment.getRepository() );
    final PendingCherryPickState pendingState = PendingCherryPickState.forRepository( environment.getRepository() );
    final ProgressIterator it = new ProgressIterator( commits, progressMonitor );
    while ( it.hasNext() )
    {
      final TextSource2 commitId = (TextSource2)it.next();
      Log.info( "Reverting " + changeset + " (commitId=" + commitId + ")" );

      final GitCommitInfo commitInfo = environment.getGitRepo().getCommitInfo( commitId );

      SubmoduleUpdater updater = SubmoduleUpdater.create( changeset.getRoot(), false, null, ClientEnvironmentCache.forEnvironment( environment ), context );
      try
      {
        // A commit with two or more parents is a merge, so parent 1 is passed as mainline;
        // otherwise null.
        environment.getGitRevertCommand().revert( commitId, commitInfo.getParents().size() >= 2 ? 1 : null, ignoreSubmodules, outputSink.getOutputMode() );

        if ( !ignoreSubmodules )
        {
          appendRevertMessage( commitId, commitInfo, pendingMessage, gitRepo );
        }

        CommitMessageFormatter.applyTo( gitRepo );
      }
      catch ( CommandException ex )
      {
        Log.error( ex.getMessage() );
      }

      SubmoduleUpdater.updateSubmodulesFor( updater, null, true, SubmoduleRecursionMode.on, outputSink.getOutputMode(), changeListener, progressMonitor, cancelToken );

      final IndexCache indexCache = Assertions.checkNotNull( gitRepo.getIndex( true ) );
      final DirCacheIndex index = indexCache.getIndex();
      if ( index.hasConflicts() )
      {
        // With more commits left, the later ones are never attempted.
        final String message = it.hasNext() ?
          "Not all selected commits could be reverted because of conflicts." :
          "Reverting failed because of conflicts.";
        outputSink.appendError( message );
        if ( conflictHelp != null )
        {
          // The returned result shows a warning in the UI thread that conflictHelp can suppress
          // under a fixed key; without a store nothing is shown.
          return r -> MessageDialog.showOnce( IconLabel.WARNING, "Cherry Pick", message, "You may need to resolve the conflicts before proceeding.", conflictHelp, "cherryPick.showConflictWarning", r );
        }
        return null;
      }

      if ( ignoreSubmodules )
      {
        continue;
      }

      // If the revert left no tracked changes, the pending message and state are dropped so they
      // don't carry into the next commit.
      if ( hasNoChanges( environment, cancelToken ) )
      {
        outputSink.appendOutput( "There was nothing to revert." );
        pendingMessage.clear();
        pendingState.clear();
        continue;
      }

      if ( autoCommit )
      {
        final String committableMessage = pendingMessage.getMessage();
        environment.getGitCommitCommand().commit( committableMessage, false, false, false, false, false, null, CommandListener.silent, it );
        pendingMessage.clear();
        pendingState.clear();
      }
    }
    // Runs once after the loop; the conflict return above skips it.
    changeListener.notifyChanged( changeset, DepthLevel.INFINITY, false );

    return null;
  }


  /**
   * Keeps any pending text, adds a newline if it lacks one, then appends either the filled
   * template or the merge message git wrote.
   */
  private void appendRevertMessage( @NotNull final TextSource2 commitId, GitCommitInfo commitInfo, final PendingMessage pendingMessage, final GitRepositoryHandle gitRepo )
    throws NorteRexException
  {
    final StringBuilder sb = new StringBuilder();

    final String message = pendingMessage.getMessage();
    if ( message != null )
    {
      sb.append( message );
      final String existingMessage = Assertions.checkNotNull( pendingMessage.getMessage() );
      if ( !existingMessage.isEmpty() && !existingMessage.endsWith( "\n" ) )
      {
        sb.append( "\n" );
      }
    }

    if ( messageTemplate != null )
    {
      // With template "Revert ${sha}\\n\\n${message}", sha abc and message Fix, this appends
      // "Revert abc", a blank line, then "Fix".
      sb.append( messageTemplate.replace( "${message}", commitInfo.getTrimmedMessage() ).replace( "${sha}", commitId.getValue() ).replace( "\\n", "\n" ) );
    }
    else
    {
      final String appendableMessage = gitRepo.readMergeMsg();
      if ( appendableMessage != null )
      {
        sb.append( appendableMessage );
      }
    }

    pendingMessage.setMessage( sb.toString() );
  }


  private boolean hasNoChanges( final ClientEnvironment environment, final CancelToken cancelToken )
  {
    return !TrackedFilesStatus.open( environment.getGitRepo(), new CancelMonitorAdapter( cancelToken ) ).hasChanges();
  }
}
