/*
 * Abstract text column for date-valued cells. Subclasses pull a Date out of a row value.
 * Formatting, ordering and table attachment are all delegated to a DelegatingDateRenderer built
 * around this column and the given formatter.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NamedSetting extends TextColumn {
  @Nullable
  protected abstract Date parseDate(@NotNull Object value);

  private final ObjectDateRenderer formatter;

  protected NamedSetting(@NotNull String name, @NotNull DateFormatter dateFormatter) {
    super(name);
    this.formatter = new DelegatingDateRenderer(this, dateFormatter);
  }

  @Override
  public String computeText(@NotNull Object value) {
    return this.formatter.formatItem(value);
  }

  @Override
  public final int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean ascending) {
    return this.formatter.compareWithOrder(a, b, ascending);
  }

  @Override
  public void attach(@NotNull AcceleratorTable table) {
    super.attach(table);
    this.formatter.attach(table);
  }

  @Override
  public void detach(@NotNull AcceleratorTable table) {
    super.detach(table);
    // On detach the renderer is attached to null instead of being detached, which leaves it with
    // no table.
    this.formatter.attach((AcceleratorTable) null);
  }
}
