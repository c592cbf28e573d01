package norterex;

/**
 * Skips the current patch of a rebase in progress.
 */
public final class RebaseSkipStep extends AbstractRebaseAction {
  public RebaseSkipStep(RepositoryAccess repositoryRef, BranchCallback repositoryState) {
    super(repositoryRef, repositoryState);
  }

  @Override
  protected boolean abortRebase(Changeset changeset, ClientEnvironment clientEnvironment, ResultOutput resultHandler, ProgressMonitor progressMonitor) throws NorteRexException {
    log.info("Rebase skip " + changeset);
    clientEnvironment.getLfsCommand().skipRebase(resultHandler.getOutputMode());
    return true;
  }
}
