/*
 * Immutable bundle of one push request: the target root, the remote, the ref mapping and the force
 * and tags flags, which PushTask reads back for each repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushOptions {

  private final RepositoryRoot remote;
  private final PushRefMapping options;
  private final RemoteEntry2 remoteId;
  private final boolean force;
  private final boolean tags;

  public PushOptions(@NotNull RepositoryRoot target, @NotNull RemoteEntry2 remote, @NotNull PushRefMapping refs, boolean forcePush, boolean tags) {
    // The field named remote stores the target root, and remoteId stores the remote passed in.
    this.remote = target;
    this.options = refs;
    remoteId = remote;
    this.force = forcePush;
    this.tags = tags;
  }

  public boolean isForce() {
    return force;
  }

  public RepositoryRoot getRemote() {
    return remote;
  }

  public PushRefMapping getOptions() {
    return options;
  }

  public RemoteEntry2 getRemoteId() {
    return remoteId;
  }

  public boolean isTags() {
    return tags;
  }
}
