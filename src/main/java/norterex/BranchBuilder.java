/*
 * Walks first-parent history back from a start commit until it reaches a commit the remote tracker
 * has metadata for. open() returns a CommitParentIterator that calls loadMetadata and
 * setFetchedCommit on this object when it stops there. getBranch, getRemote, getRevisionNumber and
 * getUrl are therefore only filled after such a walk. countCommits runs one walk and counts the
 * commits seen before the tracked one.
 */
package norterex;

import java.util.Collections;

import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchBuilder implements LogEntryIterable {

  private final CommitHash revision;
  private final GitSvnRepository repository;
  private RevCommit fetchedCommit;
  private CommitMeta metadata;
  private BranchBinding branch;
  private SvnRemoteConfig remote;
  private SvnUrl url;

  public BranchBuilder(GitSvnRepository repository, CommitHash startCommit) {
    this.repository = repository;
    this.revision = startCommit;
  }

  @Override
  public LogEntryCursor open() {
    final RevCommit startCommit;
    try {
      // A GitException while loading the start commit yields an empty cursor; any other exception
      // is rethrown unchanged.
      startCommit = repository.getCommit(revision);
    } catch(Exception ex) {
      if (!(ex instanceof GitException)) {
        throw sneakyThrow(ex);
      }
      return new IteratorLogEntryCursor(Collections.emptyList().iterator());
    }
    return new CommitParentIterator(this, repository, startCommit);
  }

  public RevCommit getFetchedCommit() {
    return fetchedCommit;
  }

  public void setFetchedCommit(RevCommit fetchedCommit) {
    this.fetchedCommit = fetchedCommit;
  }

  /**
   * metadata is stored before the lookup, so when no remote matches, the GitException leaves
   * metadata replaced but remote and branch at their previous values.
   */
  public void loadMetadata(CommitMeta metadata) {
    this.metadata = metadata;
    BranchMapping mapping = repository.resolveRemoteLocation(metadata);
    if (mapping == null) {
      throw sneakyThrow(new GitException("Metadata url " + metadata.getUrl() + " doesn't correspond to any remote"));
    }
    remote = mapping.getSource();
    branch = mapping.getBranch();
  }

  @Nullable
  public BranchBinding getBranch() {
    return branch;
  }

  @Nullable
  public SvnRemoteConfig getRemote() {
    return remote;
  }

  @NotNull
  public SvnRemoteConfig requireRemote() {
    // Fails with GitException unless loadMetadata has set both branch and remote.
    requireFetched();
    return remote;
  }

  public long getRevisionNumber() {
    Diagnostics.requireNotNull(metadata);
    return metadata.getRevision();
  }

  public boolean isUnfetched() {
    return fetchedCommit == null;
  }

  public SvnUrl getUrl() {
    Diagnostics.requireNotNull(metadata);
    return url == null ? metadata.getUrl() : url;
  }

  /**
   * Each call opens a fresh walk from the start commit, so reaching a tracked commit reloads
   * metadata, remote and branch again; that tracked commit itself is not counted.
   */
  public int countCommits() {
    int count = 0;
    LogEntryCursor iter = open();
    while(iter.hasNext()) {
      RevCommit commit = (RevCommit) iter.next();
      count++;

      Diagnostics.getLogger().debug("Visiting commit " + commit.toObjectId());
    }

    return count;
  }

  public void requireFetched() {
    if (branch == null || remote == null) {
      throw sneakyThrow(new GitException("The repository at " + repository.getLayout().getWorkDir() + " has no fetched commit or its signature doesn't correspond to any remote"));
    }
  }

  // Throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is not checked at run time, so the original exception object is thrown unchanged;
    // the RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
