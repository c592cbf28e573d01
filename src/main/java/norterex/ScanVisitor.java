/*
 * Forwards scan callbacks to the owning ScanFilesTask's collector and skips any path outside the
 * owner's changeset repo path. Files go through addEntry; status entries are tested on their head
 * path and go through addRenamedEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScanVisitor extends CancelAwareCallbacks
{
  @NotNull final RepositoryRoot repository;
  @NotNull final ScanFilesTask owner;

  /**
   * The token goes to the base class; repository is attached to each row added.
   */
  ScanVisitor(ScanFilesTask docked, CancelToken cancellationToken, RepositoryRoot repository)
  {
    super(cancellationToken);

    this.owner = docked;

    this.repository = repository;
  }

  @Override
  public void onEntry(@NotNull ChangedFile changedFile)
  {
    if (!owner.repositoryProvider.getRepoPath().isSameOrAncestorOf(changedFile.getPath()))
    {
      return;
    }

    owner.changeCollector.addEntry(changedFile, repository);
  }

  @Override
  public void onStatus(@NotNull StatusEntry renamedFile)
  {
    if (!owner.repositoryProvider.getRepoPath().isSameOrAncestorOf(renamedFile.getHead()))
    {
      return;
    }

    owner.changeCollector.addRenamedEntry(renamedFile, repository);
  }
}
