/*
 * Collects the keys that TrackingUpdater reports as matching for the owner's current graph state,
 * plus any refs added through addExtraRef. collect first copies the owner's remote info, HEAD
 * commit, local branches, tracked refs and branch tips while holding the lock on refMap. It then
 * runs the update under this object's own lock. The two locks are never held together, and the
 * owner's collections are not read during the update.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitFilter4
  {
  /**
   * Refs added here are appended to every non-null result of collect; they are guarded by this
   * object's lock, as is the tracking updater.
   */
  private final Set extraRefs = new HashSet();
  private final TrackingUpdater trackingUpdater;
  private final GraphState owner;

  public CommitFilter4(GraphState owner)
  {
    this.owner = owner;
    this.trackingUpdater = new TrackingUpdater();
  }

  public void addExtraRef(@NotNull TextSource2 value)
  {
    //noinspection ConstantConditions
    if (value == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    synchronized (this)
    {
      extraRefs.add(value);
    }
  }

  @Nullable
  public Set collect(
    Object refMap,
    Set rootKeys,
    GitRepositoryHandle repo,
    boolean includeStashes)
  {
    RemoteInfo remoteInfo;
    TextSource2 localHead;
    HashSet localBranches;
    Set trackedRefs;
    HashMap currentBranches;
    // Take a snapshot of the owner's state while holding the caller's lock
    synchronized (refMap)
    {
      remoteInfo = owner.remoteInfo;
      localHead = owner.headCommit;
      localBranches = new HashSet(owner.localBranches.getValue());
      // Tracked refs are copied only when the owner includes them; otherwise an empty immutable
      // set is passed on.
      trackedRefs = owner.includeTracked ? new HashSet(owner.trackedRefs.getValue()) : Collections.emptySet();
      currentBranches = new HashMap(owner.getBranchCommits());
      // Only the branch tips, local and remote, go on to the tracking update; tags and other refs
      // say nothing of what was pushed.
      currentBranches.keySet().removeIf(ref -> !((BranchName) ref).isBranchOrRemote());
    }

    synchronized (this)
    {
      Set matchingKeys = new HashSet();

      // When the update reports false, collect returns null and the extra refs are not added.
      if (!trackingUpdater.updateTracking(rootKeys, includeStashes, remoteInfo, localHead, localBranches, trackedRefs,
        currentBranches, repo, matchingKeys))
        return null;

      matchingKeys.addAll(extraRefs);

      return matchingKeys;
    }
  }
}
