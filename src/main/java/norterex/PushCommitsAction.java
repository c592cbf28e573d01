/*
 * Pushes one selected commit together with the commits before it. canPush enables the action only
 * for a single squashable, unpushed commit, and push hands a runner to the task queue. The runner
 * re-checks that the commit is still among the current branch's tracked or divergent commits. It
 * then resolves the remote, builds the ref mapping, checks all commits, starts the resolve check
 * and asks the user. Only on a yes does it return a UI step that runs through runOrCheckResolvable
 * and queues a PushTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushCommitsAction {
  private final ViewActionContext project;
  private final BugtrackerContext repositoryManager;
  private final TaskContext pushSettings;
  private final WindowStateProvider notifier;
  private final SuppressionStore uiContext;

  public PushCommitsAction( @NotNull ViewActionContext project, @NotNull BugtrackerContext repositoryManager, @NotNull TaskContext pushSettings, @NotNull WindowStateProvider notifier, @NotNull SuppressionStore uiContext ) {
    if( project == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( repositoryManager == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
    } else if( pushSettings == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
    } else if( notifier == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
    } else if( uiContext == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "4" ) );
    } else {
      this.project = project;
      this.repositoryManager = repositoryManager;
      this.pushSettings = pushSettings;
      this.notifier = notifier;
      this.uiContext = uiContext;
    }
  }

  public boolean canPush( @NotNull CommitSelection3 selection ) {
    if( selection == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      // A null from getSingleCommit disables the action.
      EditableCommit commit = ( EditableCommit ) selection.getSingleCommit();
      if( commit == null ) {
        return false;
      } else {
        // Only a single selected commit with canBeSquashed true and isPushed false can be
        // pushed.
        return commit.canBeSquashed() && !commit.isPushed();
      }
    }
  }

  public void push( @NotNull CommitSelection3 selection ) {
    if( selection == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else {
      // push relies on canPush having allowed the selection; a null single commit fails the
      // assertion here.
      final EditableCommit commit = ( EditableCommit ) Assertions.checkNotNull( selection.getSingleCommit() );
      // Each return inside the runner is its follow-up result; null is returned wherever the
      // runner stops without one.
      this.project.getTaskQueue().setRunner( ( EnvironmentFactory environmentFactory, ProgressMonitor monitor, CancelToken cancelToken, DialogParent progress ) -> {
        GitRepoSnapshot nodeKey = commit.getRepository();
        final BranchName branch = nodeKey.getLink();
        final TextSource2 revision = commit.getCommitRef();
        // The selection may be out of date, so the commit is checked again against the repository;
        // if it is gone, the only follow-up is an error dialog.
        if( !isCommitPushable( commit.getRepository(), commit.getCommitRef(), environmentFactory, cancelToken ) ) {
          return ( innerProgress ) -> {
            Dialogs.showErrorAsync( PushTexts.pushCommitsName(), "Commit " + ShortSha.shortenSource( commit.getCommitRef() ) + " is not pushable anymore.", "Probably you have invoked Push on outdated information. This may occur when invoking quickly after modifying the repository when the Refresh is still progressing.", false, innerProgress );
          };
        } else {
          final Map<GitRepoSnapshot, RemoteUrlEntry> map = RemoteResolver.resolveRemotes( Collections.singleton( nodeKey ), PushTexts.pushCommitsName(), true, progress );
          // A null map ends the runner with no follow-up.
          if( map == null ) {
            return null;
          } else {
            // createPushSpec returns null only when the map has no entry for this repository,
            // which also ends the runner.
            final PushRefMapping pushSpec = this.createPushSpec( nodeKey, revision, map );
            if( pushSpec == null ) {
              return null;
            } else if( !RepositoryAction.checkAllCommits( Collections.singleton( nodeKey ), PushTexts.pushCommitsName(), progress ) ) {
              return null;
            } else {
              // Pairs the repository directory with its current branch and the revision, for the
              // resolve check started next.
              FileSet targets = FileSet.create();
              targets.put( nodeKey.getDirectory(), new PushTarget2( branch, revision) );
              final JiraPushSupport support = new JiraPushSupport( environmentFactory, this.repositoryManager, this.pushSettings, progress );
              // The resolve check starts before the confirmation dialog; runOrCheckResolvable in
              // the UI step uses it later.
              support.startResolveCheck( targets );
              // The dialog uses the suppression store with key journal.push; a no answer returns
              // null, so nothing is queued.
              return Dialogs.ask( PushTexts.pushCommitsName(), "Do you want to push changes up to commit " + ShortSha.shortenSource( revision ) + "?", "All commits up to the selected commit will be pushed to the corresponding repositories.", "Push", this.uiContext, "journal.push", progress ) ? ( innerProgress ) -> {
                support.runOrCheckResolvable( () -> {
                  RepoIssueCache cache = new RepoIssueCache( support );
                  // Reads the remote entry from the map again; createPushSpec already returned
                  // non-null, which proves the entry exists.
                  cache.put(new PushOptions(nodeKey, map.get( nodeKey).getEntry(), pushSpec, false, false ) );
                  // The PushTask uses the UI step's progress, and the action passed with it comes
                  // from createPushAction with label Push.
                  this.project.getTaskQueue().execute( new PushTask(cache, innerProgress), this.createPushAction( "Push" ) );
                }, this.notifier, innerProgress );
              } : null;
            }
          }
        }
      } );
    }
  }

  /**
   * Maps the revision to a target ref. A missing remote entry gives null, and no current branch
   * gives a mapping whose spec is null. Otherwise the branch's push targets are resolved from the
   * remote state: a list of size 1 uses element 0's title, and a size of 2 or more throws. An
   * empty list, a null result or no remote state falls back to a spec built from the current
   * branch's own title.
   */
  @Nullable
  private PushRefMapping createPushSpec( GitRepoSnapshot nodeKey, TextSource2 revision, Map<GitRepoSnapshot, RemoteUrlEntry> map ) throws NorteRexException {
    if(( RemoteUrlEntry ) map.get( nodeKey ) == null) {
      return null;
    } else {
        LabeledValue key = new LabeledValue( revision );
        final BranchName branch = nodeKey.getLink();
      if( branch == null ) {
        return new PushRefMapping(Collections.singletonMap(key, null), false);
      } else {
        RemoteInfo item = nodeKey.getState();
        BlockSplit resolved = item != null ? item.resolvePush(branch, null, true, true) : null;
        List list = resolved != null
            ? (List) resolved.getFirst()
            : null;
        if( list != null && list.size() > 0 ) {
          if( list.size() >= 2 ) {
            throw new NorteRexException( "Can't push commits to multiple branches", "Your current Git configuration specifies to push to multiple branches at once. This is currently not possible." );
          } else {
            String name = ((BranchName) Assertions.checkNotNull( list.get( 0 ) )).getTitle();
            return new PushRefMapping(Collections.singletonMap(key, PushRefSpec.create(name)), false);
          }
        } else {
          return new PushRefMapping(Collections.singletonMap(key, PushRefSpec.create(branch.getTitle())), false);
        }
      }
    }
  }

  /**
   * Builds the object passed with the queued push: the caller's label, the key git.push and the
   * project's suppression store.
   */
  private BaseOutputSource createPushAction( String label ) {
    return JiraPushAction.createObjectProgress( label, "git.push", this.project.getSuppressionStore(), false );
  }

  /**
   * True only when the revision equals the commit id of an entry in the current branch's tracking
   * commits or in its divergent commits. It is false when there is no tracking state or no entry
   * matches. The environment is closed on every path, and a failure from close is attached as
   * suppressed to an earlier error.
   */
  private static boolean isCommitPushable( GitRepoSnapshot nodeKey, TextSource2 revision, EnvironmentFactory environmentFactory, @NotNull CancelToken cancelToken ) {
    if( cancelToken == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
    } else {
      ClientEnvironment env = environmentFactory.createClientEnvironment( nodeKey );
      Throwable primaryError = null;

      try {
        BranchTrackingState trackingState = BranchTrackingState.forCurrentBranch(env, cancelToken);
        if( trackingState == null ) {
          return false;
        } else {
          ArrayList divergentCommits = new ArrayList();
          // collectDivergentCommits fills divergentCommits; the second list it receives is not
          // kept.
          BranchTrackingState.collectDivergentCommits(trackingState, divergentCommits, new ArrayList<>(), env, cancelToken);
          Iterator iterator = CollectionUtils.concat( new List[]{trackingState.getCommits(), divergentCommits}).iterator();

          GitCommitInfo entry;
          // Linear scan over both lists concatenated, stopping at the first entry whose id
          // matches.
          do {
            if( !iterator.hasNext() ) {
              return false;
            }

            entry = (GitCommitInfo) iterator.next();
          } while( !entry.getCommitId().equals( revision ) );

          return true;
        }
      } catch( Throwable error ) {
        primaryError = error;
        throw error;
      } finally {
        if( env != null ) {
          if( primaryError != null ) {
            try {
              env.close();
            } catch( Throwable closeError ) {
              primaryError.addSuppressed( closeError );
            }
          } else {
            env.close();
          }
        }

      }

    }
  }
}
