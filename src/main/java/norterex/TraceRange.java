/*
 * Immutable record of a name, an optional text source, and a column and row. The name must not be
 * null, while the text source may be.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TraceRange {

  final String name;

  final TextSource2 ref;

  final int column;

  final int row;

  public TraceRange(@NotNull String name, @Nullable TextSource2 ref, int column, int row)
  {
      if (name == null) {
          throw new IllegalArgumentException(
              String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
          this.name = name;
          this.ref = ref;
          this.column = column;
          this.row = row;
      }
  }
}
