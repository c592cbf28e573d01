/*
 * Pairs an optional lock with whether it is owned; EMPTY stands for no lock and not owned.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LfsLockState {

  public static final LfsLockState EMPTY = new LfsLockState(null, false);

  private final LfsLock lock;
  private final boolean owned;

  public LfsLockState(@Nullable LfsLock lock, boolean owned) {
    this.lock = lock;
    this.owned = owned;
  }

  @Nullable
  public LfsLock getLock() {
    return lock;
  }

  public boolean isOwned() {
    return owned;
  }

}
