/*
 * Base for table columns whose cell is a single string taken from a log entry: subclasses supply
 * getText, and both drawing and sorting are derived from it. Rendering writes the string into the
 * cell attributes. Sorting compares the strings of two entries with a null-tolerant comparison and
 * then lets Comparisons.applyOrder flip the result for descending order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTextColumn extends ColumnBase {
  protected AbstractTextColumn(String columnName) {
    super(columnName);
  }

  @Nullable
  public abstract String getText(@NotNull LogEntry2 logEntry);

  /**
   * Final, so every text column draws the same way; a null text leaves the attributes as they were
   * instead of writing an empty string.
   */
  @Override
  public final void render(@NotNull LogEntry2 logEntry, @NotNull TextAttributes textAttributes) {
    if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    String text = this.getText(logEntry);
    if (text != null) {
      textAttributes.setText(text);
    }
  }

  public int compare(@NotNull LogEntry2 a, @NotNull LogEntry2 b, boolean descending) {
    if (a == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (b == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    return Comparisons.applyOrder(Comparisons.compareNullable(getText(a), getText(b)), descending);
  }

  /**
   * Casts both rows to LogEntry2, so any other row type fails here with a ClassCastException.
   */
  @Override
  public int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean descending) {
    if (a == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (b == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    return compare((LogEntry2)a, (LogEntry2)b, descending);
  }
}
