/*
 * Aborts an in-progress rebase: it logs the changeset, then calls the environment's rebase command
 * with the sink's output mode.
 */
package norterex;

public final class RebaseAbortAction extends AbstractRebaseAction {
  public RebaseAbortAction(RepositoryRoot repository, BranchCallback branch) {
    super(repository, branch);
  }

  @Override
  protected boolean abortRebase(Changeset changeset,
                                ClientEnvironment repository,
                                OutputLineSink sink,
                                ProgressMonitor monitor) {
    Log.info("Rebase abort " + changeset);
    repository.getGitRebaseCommand().abortRebase(sink.getOutputMode());
    // Always reports false to the caller.
    return false;
  }
}
