/*
 * Date column that adapts the generic formatted-renderer contract to LogEntry2. The base class
 * receives the column name and the formatter, which is taken once, at construction, from the given
 * DateFormatSource. Dates are pulled through extractDate, which casts the row and reads the
 * entry's date. Formatted text comes back through renderText, which routes it via ResetExecutor
 * with a TextRenderTask; that task writes the already formatted string into the attributes.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogEntryDateColumn extends AbstractFormattedRenderer {
  public LogEntryDateColumn(@NotNull DateFormatSource dateFormatSource) {
    // The format source is checked by a static helper because the check has to run inside the
    // super call, before any statement of this constructor can execute.
    super("Date", getFormatSource(dateFormatSource).getFormatter());
  }

  // Null-checks the argument before it reaches the super constructor.
  private static DateFormatSource getFormatSource(DateFormatSource dateFormatSource) {
    if (dateFormatSource == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return dateFormatSource;
  }

  protected void renderDate(@NotNull String text, @NotNull LogEntry2 logEntry, @NotNull TextAttributes textAttributes) {
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    // The task carries only the text; the entry and the attributes go to ResetExecutor, which
    // calls the task with the attributes.
    ResetExecutor.applyReset(new TextRenderTask(this, text), logEntry, textAttributes);
  }

  /**
   * A null date from the entry is returned unchanged to the caller.
   */
  @Nullable
  protected Date getDate(@NotNull LogEntry2 logEntry) {
    if (logEntry == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return logEntry.getDate();
  }

  @Override
  protected void renderText(@NotNull String text, @NotNull Object element, @NotNull TextAttributes textAttributes) {
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (element == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }

    this.renderDate(text, (LogEntry2)element, textAttributes);
  }

  @Override
  @Nullable
  protected Date extractDate(@NotNull Object element) {
    if (element == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    return this.getDate((LogEntry2)element);
  }
}
