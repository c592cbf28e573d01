/*
 * Immutable value for one GitLab repository offered as a server choice. It holds the repository
 * id, a caller-supplied index, the server URL and, optionally, a parent repository and a branch.
 * toString and getLabel both show the repository id without its leading slash, and getServer
 * returns the stored URL.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabRemote
  implements ServerSelection
{
  private final GitLabRepositoryId repository;
  private final RemoteLocation url;
  /**
   * Optional; null when the creator gives no parent repository.
   */
  private final GitLabRepositoryId parent;
  private final BranchName ref;
  /**
   * Position supplied by the creator and returned unchanged by getIndex; the class itself never
   * reads it.
   */
  private final int index;

  public GitLabRemote(@NotNull GitLabRepositoryId paramBitbucketRepositoryId, int paramInt, @NotNull RemoteLocation paramRemoteLocation, @Nullable GitLabRepositoryId paramBitbucketRepositoryId1, @Nullable BranchName paramBranchName)
  {
    if (paramBitbucketRepositoryId == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));  if (paramRemoteLocation == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    this.index = paramInt;
    this.repository = paramBitbucketRepositoryId;
    this.url = paramRemoteLocation;
    this.parent = paramBitbucketRepositoryId1;
    this.ref = paramBranchName;
  }

  @Override
  public String toString()
  {
    return this.repository.toString();
  }

  @Override
  @NotNull
  public RemoteLocation getServer()
  {
    RemoteLocation localRemoteLocation = this.url;if (localRemoteLocation == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return localRemoteLocation;
  }

  @Override
  @NotNull
  public String getLabel()
  {
    String str = this.repository.getId();if (str == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return str;
  }

  @NotNull
  public GitLabRepositoryId getRepository()
  {
    GitLabRepositoryId localBitbucketRepositoryId = this.repository;if (localBitbucketRepositoryId == null) throw new IllegalStateException(String.format("@NotNull method must not return null")); return localBitbucketRepositoryId;
  }

  public int getIndex() {
    return this.index;
  }

  @Nullable
  public GitLabRepositoryId getParent() {
    return this.parent;
  }

  @Nullable
  public BranchName getRef() {
    return this.ref;
  }
}
