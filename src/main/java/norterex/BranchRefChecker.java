/*
 * Computes two flags once, at construction, from a map of GitRepoSnapshot keys to RemoteUrlEntry
 * values; the map is either passed in or produced from a set by RemoteResolver.resolveRemotes.
 * isSafeToPull requires each inactive entry's snapshot to have a link, and each active entry's
 * tracking ref to equal the remote's SVN root. hasNoConflicts requires that no entry is active.
 * The getters only return the stored results.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchRefChecker {
  private final boolean allSafe;
  private final boolean noneConflicting;

  public BranchRefChecker(@NotNull Set refers) {
    this(RemoteResolver.resolveRemotes(refers, null, true, null));
  }

  public BranchRefChecker(@Nullable Map targets) {
    // A null or empty map sets both flags to false, so an empty selection never counts as safe or
    // conflict-free.
    if (targets != null && !targets.isEmpty()) {
      this.allSafe = isSafeToPull(targets);
      this.noneConflicting = hasNoConflicts(targets);
    } else {
      this.allSafe = false;
      this.noneConflicting = false;
    }

  }

  public boolean isAllSafe() {
    return this.allSafe;
  }

  public boolean isNoneConflicting() {
    return this.noneConflicting;
  }

  private static boolean isSafeToPull(Map entries) {
    Iterator iterator = entries.keySet().iterator();

    while (iterator.hasNext()) {
      // Keys are cast to GitRepoSnapshot and values to RemoteUrlEntry, so a map holding other
      // types throws ClassCastException.
      GitRepoSnapshot value = (GitRepoSnapshot) iterator.next();
      RemoteUrlEntry remote = (RemoteUrlEntry) entries.get(value);
      RemoteEntry2 entry = remote.getEntry();
      if (!entry.isActive()) {
        if (value.getLink() == null) {
          return false;
        }
      } else {
        Assertions.check(entry.isActive());
        BranchTrackingInfo info = value.getStore();
        // A missing tracking info, or a ref that differs from the SVN root, makes the whole map
        // unsafe. Objects.equals treats two nulls as equal.
        if (info == null || !Objects.equals(info.getRef(), remote.getSvnRoot())) {
          return false;
        }
      }
    }

    return true;
  }

  private static boolean hasNoConflicts(Map entries) {
    Iterator iterator = entries.keySet().iterator();

    while (iterator.hasNext()) {
      GitRepoSnapshot key = (GitRepoSnapshot) iterator.next();
      RemoteUrlEntry remote = (RemoteUrlEntry) entries.get(key);
      if (remote.getEntry().isActive()) {
        return false;
      }
    }

    return true;
  }
}
