/*
 * Wraps a list of commit rows as a commit selection. It offers a read-only view of the rows, a
 * single commit only when exactly one row is held, and message text taken from the row labels.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitList implements CommitSelection3 {
  public static final CommitList EMPTY = new CommitList(Collections.emptyList());
  private final List items;
  private final String label;

  public CommitList(@NotNull List value) {
    this.items = value;
    String suffix = null;
    // Keeps the first non-null label, e.g. labels null, "a", "b" give "a", and an empty list gives
    // null. Every element must be a CommitRow or the cast fails.
    for (Object obj : value) {
      if (suffix == null) {
        suffix = ((CommitRow) obj).getLabel();
      }
    }
    this.label = suffix;
  }

  @Nullable
  public CommitRow onlyItem() {
    return items.size() == 1 ? (CommitRow) items.iterator().next() : null;
  }

  @Override
  @NotNull
  public List getCommits() {
    return Collections.unmodifiableList(items);
  }

  @Override
  @Nullable
  public String getMessageText() {
    return label;
  }

  @Override
  public @Nullable CommitInfo4 getSingleCommit() {
    return onlyItem();
  }
}
