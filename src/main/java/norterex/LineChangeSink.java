/*
 * Receives line-level text changes: text added or removed at a document line, and changed lines or
 * ranges where either the new or the old text may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineChangeSink {
  void addLines(@NotNull String lines, int docLine);

  void removeLines(@NotNull String lines, int docLine);

  void changeLines(@Nullable String newLines, @Nullable String oldLines, int newLine, int lineDiff);

  void changeRange(@Nullable String newPortion, @Nullable String oldPortion, int newLine, int lineChange);
}
