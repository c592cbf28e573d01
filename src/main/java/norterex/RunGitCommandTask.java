/*
 * Connection check that runs ls-remote against the remote, using the configured directory and Git
 * executable and reading Git config through a caching reader. It then passes the remote and its
 * refs to the listener. A failure propagates as NorteRexException before the listener is called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RunGitCommandTask extends ConnectionCheckTask {
   private final ClientConfig settings;
   private final ResultListener2 listener;

   public RunGitCommandTask(@NotNull RemoteLocation remote, @NotNull ResultListener2 listener, @NotNull ClientConfig settings) {
      super(remote);
      this.listener = listener;
      this.settings = settings;
   }

   @Override
   protected void check(RemoteLocation remote, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
      GitExecutable exec = this.settings.getGitExecutable();
      RemoteRefs refs = RepositoryUtils.runGit(remote, this.settings.getDirectory(), exec, new CachingGitConfigReader(GitExecutable.of(exec)), cancelToken);
      this.listener.onRunFinished(remote, refs);
   }
}
