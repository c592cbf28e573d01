/*
 * Clones a remote repository into a target directory as a background command, then loads that
 * directory into the repository view. Output goes through a sink created from the view. The clone
 * error, if any, is handed to that sink, and the sink's result is chained before the load result.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneTask extends AbstractCommand2
{
  private final RemoteLocation repository;
  private final File targetDir;
  private final MercurialRepositoryView context;
  private final CommandEnvironment cloneSettings;

  public CloneTask( RemoteLocation repository, File targetDir, MercurialRepositoryView context, CommandEnvironment cloneSettings )
  {
    this.repository = repository;
    this.targetDir = targetDir;
    this.context = context;
    this.cloneSettings = cloneSettings;
  }

  @Nullable
  @Override
  protected EdtResult execute( @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel )
  {
    final String locationAddress = repository.toUriString( true );
    monitor.setText( "Cloning " + locationAddress + " to " + PathPrefixMap.toDisplayPath( targetDir ) + "; this might take a while." );

    final OutputSink bases = context.createOutputSink( new BaseOutputSource( "Clone" ) );
    // Without an output sink nothing is cloned and no UI action follows.
    if ( bases == null ) return null;

    // The failure is held outside the try so the sink can report it after the attempt, whether it
    // came from the clone or from the load.
    NorteRexException failed = null;
    String errorHint = null;
    EdtResult result = null;
    try
    {
      try
      {
        new CloneCommand( cloneSettings.createRunner() ).cloneRepo( locationAddress, targetDir, bases.getHandler().getOutputMode(), cancel );
      }
      finally
      {
        // also runs when cloning fails; its own failure is reported like a clone failure
        result = context.loadFile( targetDir );
      }
    }
    catch ( NorteRexException e )
    {
      failed = e;
      errorHint = e.getMessage();
    }

    return EdtResult.chain( bases.runCommand( errorHint, failed ), result );
  }

}
