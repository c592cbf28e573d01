/*
 * Bridges the generic column contract, which passes untyped row objects, to a typed render method
 * on LogEntry2. Text requested through addText is not drawn directly: a RenderTask wrapping this
 * column and the entry is handed to ResetExecutor along with the attributes, and that task calls
 * back into render.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class ColumnBase extends AbstractColumn {
  protected ColumnBase(String columnName) {
    super(columnName);
  }

  protected final void scheduleRender(@NotNull LogEntry2 element, @NotNull TextAttributes textAttributes) {
    if (element == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    ResetExecutor.applyReset(new RenderTask(this, element), element, textAttributes);
  }

  @Override
  protected void addText(@NotNull Object element, @NotNull TextAttributes textAttributes) {
    if (element == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (textAttributes == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    // The cast to LogEntry2 fails for any other row type.
    this.scheduleRender((LogEntry2)element, textAttributes);
  }

  public abstract void render(@NotNull LogEntry2 logEntry, @NotNull TextAttributes textAttributes);
}
