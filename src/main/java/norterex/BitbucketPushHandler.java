/*
 * Prepares a commit message form in a background runner. push, also reached through launchEditor,
 * requires the SWT thread and hands the dispatcher a runner. The runner opens a ClientEnvironment
 * for the commit's repository, looks up the template commit and the message template, and closes
 * the environment before returning. Those results travel in a CommitMessageFormCallback, whose
 * runInEdt builds the form and gives it to the consumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketPushHandler implements CommitMessageEditorLauncher {
  /**
   * Package-private because CommitMessageFormCallback reads it when it builds the form.
   */
  final PageSource project;
  private final TaskQueue dispatcher;

  public BitbucketPushHandler(@NotNull PageSource project, @NotNull TaskQueue dispatcher) {
    if( project == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( dispatcher == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
    } else {
      this.project = project;
      this.dispatcher = dispatcher;
    }
  }

  public void push( @NotNull EditableCommit commit, @Nullable String commitMessage, @NotNull DialogParent progress, @NotNull MessageFormConsumer consumer ) {
    if( commit == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( progress == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
    } else if( consumer == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
    } else {
      // push itself must be called on the SWT thread; the lookups happen later inside the runner.
      UiThread.checkSwtThread();
      this.dispatcher.setRunner( ( EnvironmentFactory environmentFactory, ProgressMonitor monitor, CancelToken cancelToken, DialogParent progress2 ) -> {
        if( commit == null ) {
          throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
        } else if( consumer == null ) {
          throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "1" ) );
        } else {
          ClientEnvironment env = environmentFactory.createClientEnvironment( commit.getRepository() );
          Throwable primaryError = null;

          Object formCallback;
          try {
            AppRegistry commitList = CommitSupport.findTemplateCommit( env );
            // The template search gets ProgressMonitor.NO_OP, so it reports nothing to the
            // runner's monitor.
            String message = CommitSupport.searchMessageTemplate(env, ProgressMonitor.NO_OP);
            // The callback is built while the environment is still open but keeps only the
            // looked-up values, not the environment itself.
            formCallback = new CommitMessageFormCallback(this, consumer, commitMessage, commit, commitList, message );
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

          return ( EdtResult ) formCallback;
        }
      } );
    }
  }

  /**
   * Casts the CommitInfo4 to EditableCommit, so any other implementation raises
   * ClassCastException.
   */
  @Override
  public void launchEditor( @NotNull CommitInfo4 info, @Nullable String commitMessage, @NotNull DialogParent progress, @NotNull MessageFormConsumer consumer ) {
    if( info == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
    } else if( progress == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "2" ) );
    } else if( consumer == null ) {
      throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "3" ) );
    } else {
      push( ( EditableCommit ) info, commitMessage, progress, consumer );
    }
  }
}
