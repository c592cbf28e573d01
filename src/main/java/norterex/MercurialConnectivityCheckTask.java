/*
 * Checks that a remote repository is reachable by running Mercurial's identify against it without
 * output, and tells the listener when that succeeds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MercurialConnectivityCheckTask extends ConnectionCheckTask
{
  private final CommandEnvironment settings;
  private final DoneListener listener;

  public MercurialConnectivityCheckTask( @NotNull RemoteLocation repository, @NotNull DoneListener listener,
                                @NotNull CommandEnvironment settings )
  {
    super( repository );

    this.listener = listener;
    this.settings = settings;
  }

  @Override
  protected void check( RemoteLocation repository, ProgressMonitor monitor, CancelToken cancel ) throws NorteRexException
  {
    monitor.setText( DialogStrings.appendEllipsis( "Checking connectivity by Mercurial" ) );
    new IdentifyCommand( settings.createRunner() ).identify( repository, CommandListener.silent, CancelToken.NEVER );
    // Reached only when identify did not throw, so the listener hears only of successful checks.
    listener.repositoryDone( repository );
  }
}
