/*
 * Callback that ColumnBase.scheduleRender hands to ResetExecutor. It remembers the column and the
 * row, and when it is executed with the attributes it calls that column's render for that row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RenderTask implements ResetCallback {
  final LogEntry2 entry;
  final ColumnBase column;

  RenderTask(ColumnBase column, LogEntry2 entry) {
    this.column = column;
    this.entry = entry;
  }

  @Override
  public void execute(@NotNull TextAttributes textAttributes) {
    if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.column.render(this.entry, textAttributes);
    }
  }
}
