package norterex;

/**
 * Receives repositories found by the search and adds them to the dialog's shared list.
 */
class ListUpdateHandler extends RepositorySearcher {

  final VcsLocatorDialog owner;

  ListUpdateHandler(VcsLocatorDialog owner, RepositoryDetector2 repositoryDetector) {
    super(repositoryDetector);
    this.owner = owner;
  }

  @Override
  protected void onRepositoryFound(FoundRepo repository) {
    // Locks the same list object that onFinish copies, so it is never changed during that copy.
    synchronized (owner.jobs) {
      FoundRepo.addRepository(repository, owner.jobs, null);
    }
  }

}
