/*
 * A named group node with an expanded flag and an optional parent group, persisted after the base
 * node's data. writeTo emits "parent" only when set, and readFrom falls back to null, so a
 * top-level group is reloaded without a parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryGroup extends RepositoryNode4 {
  /**
   * Starts false, unlike a repository, and readFrom keeps it when the key is missing.
   */
  private boolean expanded;
  private RepositoryGroup parent;

  public RepositoryGroup() {
  }

  public RepositoryGroup(String name) {
    this.setName(name);
  }

  @Override
  public String toString() {
    return this.getName();
  }

  public boolean isExpanded() {
    return this.expanded;
  }

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
  }

  @Nullable
  RepositoryGroup getParent() {
    return this.parent;
  }

  void setParent(@Nullable RepositoryGroup parent) {
    this.parent = parent;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) throws DataException {
    super.writeTo(writer);
    writer.putBoolean("expanded", this.expanded);
    if(this.parent != null) {
      writer.putNullablePersistable("parent", this.parent);
    }

  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    super.readFrom(reader);
    this.expanded = reader.getBoolean("expanded", this.expanded);
    this.parent = (RepositoryGroup)reader.getNullablePersistable("parent", (Persistable)null);
  }
}
