/*
 * Author column: shows the entry's author name and, through AbstractTextColumn, sorts by that
 * name, with null names going through the null-tolerant comparison.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class EntryAuthorColumn extends AbstractTextColumn {
  public EntryAuthorColumn() {
    super("Author");
  }

  @Override
  public String getText(@NotNull LogEntry2 logEntry) {
    if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return logEntry.getAuthorName();
  }
}
