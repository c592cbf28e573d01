/*
 * Column showing the ShortSha shortening of each entry's settings value; a null result leaves the
 * cell blank and is sorted by AbstractTextColumn's null-tolerant comparison.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitColumn extends AbstractTextColumn {
  public CommitColumn() {
    super("Commit");
  }

  @Override
  @Nullable
  public String getText(@NotNull LogEntry2 logEntry) {
    if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return ShortSha.shortenSource(logEntry.getSettings());
  }
}
