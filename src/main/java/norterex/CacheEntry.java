/*
 * Holds one repository's cached ancestor list along with the branch, head commit and phase-roots
 * timestamp it was computed from. CacheLoader fills it, and compares the stored head and timestamp
 * against the disk to decide whether a reload is needed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CacheEntry extends StateHolder {
  private List files;
  private TextSource2 headCommit;
  private long lastModified;
  private RefName branch;

  public CacheEntry() {
    this.files = new ArrayList();
  }

  public List getFiles() {
    // Callers get a read-only wrapper, so the list changes only through update. A wrapper obtained
    // earlier keeps showing the list that update replaced.
    return Collections.unmodifiableList(this.files);
  }

  @Nullable
  public RefName getBranch() {
    return this.branch;
  }

  public void update(@NotNull final List files, @Nullable final RefName branch) {
    this.branch = branch;
    // Copies the argument, so later changes to the caller's list do not reach the entry.
    this.files = new ArrayList(files);
  }

  @Nullable
  public TextSource2 getHeadCommit() {
    return this.headCommit;
  }

  public void setHeadCommit(@Nullable final TextSource2 headCommit) {
    this.headCommit = headCommit;
  }

  public long getLastModified() {
    return this.lastModified;
  }

  public void setLastModified(final long lastModified) {
    this.lastModified = lastModified;
  }
}
