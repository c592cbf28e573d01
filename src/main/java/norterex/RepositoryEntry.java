/*
 * Pairs a Bitbucket repository reference with the index given by BitbucketHosting.wrapEntries. The
 * index feeds RepositoryColumn's sort, and the server and label are delegated to the reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryEntry implements ServerSelection {
  private final BitbucketRepositoryRef repository;
  private final int index;

  RepositoryEntry(@NotNull final BitbucketRepositoryRef repository, final int index) {
    this.repository = repository;
    this.index = index;
  }

  @Override
  @NotNull
  public RemoteLocation getServer() {
    return this.repository.getServer();
  }

  @Override
  @NotNull
  public String getLabel() {
    return this.repository.getLabel();
  }

  public BitbucketRepositoryRef getRepository() {
    return this.repository;
  }

  public int getIndex() {
    return this.index;
  }
}
