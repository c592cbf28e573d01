/*
 * Rebase step that skips the current patch: it logs the changeset, asks the git rebase command to
 * skip using the result handler's output mode, and reports true.
 */
package norterex;

public final class RebaseSkipStep extends AbstractRebaseAction {
  public RebaseSkipStep(RepositoryRoot repositoryRef, BranchCallback repositoryState) {
    super(repositoryRef, repositoryState);
  }

  @Override
  protected boolean abortRebase(Changeset changeset, ClientEnvironment clientEnvironment, OutputLineSink resultHandler, ProgressMonitor progressMonitor) throws NorteRexException {
    Log.info("Rebase skip " + changeset);
    clientEnvironment.getGitRebaseCommand().skipRebase(resultHandler.getOutputMode());
    return true;
  }
}
