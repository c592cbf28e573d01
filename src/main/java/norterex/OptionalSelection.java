/*
 * Selection state holding at most one item, where null means empty and EMPTY is a shared empty
 * instance. The count, the single flag and the child list all depend only on whether the item is
 * present. The path queries ignore the item: hasAllPaths holds exactly when the filter contains
 * TRACKED, and hasAnyPath exactly when it does not.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionalSelection implements SelectionState {

  public static final OptionalSelection EMPTY = new OptionalSelection(null);
  private final RepoItem value;

  public OptionalSelection(@Nullable RepoItem value) {
    this.value = value;
  }

  @Override
  @Nullable
  public RepoItem getItem() {
    return value;
  }

  @Override
  @NotNull
  public List getChildItems() {
    // For example, one item gives a one-element list and a count of 1; null gives an empty list
    // and a count of 0.
    final List<RepoItem> list = value != null ? Collections.singletonList(value) : Collections
      .emptyList();
    return list;
  }

  @Override
  public boolean isSingle() {
    return value != null;
  }

  @Override
  public int getCount() {
    return value != null ? 1 : 0;
  }

  @Override
  public boolean hasAllPaths(Set filter) {
    return filter.contains(FileStatus6.TRACKED);
  }

  @Override
  public boolean hasAnyPath(Set filter) {
    return !filter.contains(FileStatus6.TRACKED);
  }

}
