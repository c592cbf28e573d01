/*
 * Value object for one LFS lock: its id, path, owner name, lock time and whether it was read from
 * the local cache. Equality and hash cover all five fields, so the same lock read from the local
 * file and from the remote file compares unequal.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class LfsLock {

  private final String id;
  private final UnixPath path;
  private final String ownerName;
  private final Date lockedAt;

  /** The lock was read from the local locks-cache */
  private final boolean local;

  LfsLock(@NotNull String id, @NotNull UnixPath path, @NotNull String ownerName, @NotNull Date lockedAt, boolean local) {
      this.id = id;
      this.path = path;
      this.ownerName = ownerName;
      this.lockedAt = lockedAt;
      this.local = local;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof LfsLock)) {
      return false;
    }

    LfsLock that = (LfsLock) o;
    return Objects.equals(this.id, that.id) &&
           Objects.equals(this.path, that.path) &&
           Objects.equals(this.ownerName, that.ownerName) &&
           Objects.equals(this.lockedAt, that.lockedAt) &&
           this.local == that.local;
  }

  @Override
  public int hashCode() {
    // XOR of all five field hashes, matching equals because every compared field feeds in; assumes
    // the fields are non-null, as the constructor annotations require.
    return id.hashCode() ^ path.hashCode() ^ ownerName.hashCode() ^ lockedAt.hashCode() ^ (local ? 1 : 0);
  }

  @NotNull
  public String getId() {
    return id;
  }

  @NotNull
  public String getOwnerName() {
    return ownerName;
  }

  @NotNull
  public Date getLockedAt() {
    return lockedAt;
  }

  public boolean isLocal() {
    return local;
  }

}
