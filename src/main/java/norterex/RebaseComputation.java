/*
 * Background check run before the rebase dialog opens. It creates a session for the selected
 * repository and returns an error callback if the repository is merging, or the launch callback
 * otherwise. The session is released in finally whatever the outcome.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseComputation extends AbstractCommand2 {
  final CommandHost host;

  final RebaseStarter owner;

  RebaseComputation(RebaseStarter owner, CommandHost host) {
    this.owner = owner;
    this.host = host;
  }
  
  @Override
  protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    CommandSession session = this.owner.owner.repoHolder.getSessionFactory().create(this.owner.repository);
    EdtResult result;
    try {
      if (session.getSession().isMerging()) {
        result = new RebaseMergingError(this);
      }
      else {
        result = new RebaseLaunchCallback(this);
      }
      return result;
    } finally {
      session.release();
    }
  }
}
