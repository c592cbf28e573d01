/*
 * Date column base: subclasses supply extractDate to pull a Date from a row and renderText to draw
 * it, while a private OwnedDateRenderer formats and compares those dates. attach and detach work
 * as a pair, starting and stopping the renderer's formatter listener for the table.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFormattedRenderer extends AbstractColumn
{
  private final ObjectDateRenderer renderer;

  protected abstract void renderText(@NotNull String text, @NotNull Object o, @NotNull TextAttributes attr);
  protected abstract @Nullable Date extractDate(@NotNull Object o);

  protected AbstractFormattedRenderer(@NotNull String name, @NotNull DateFormatter formatter)
  {
    super(name);

    renderer = new OwnedDateRenderer(this, formatter);
  }

  @Override
  protected void addText(@NotNull Object o, @NotNull TextAttributes attr)
  {
    // Null when extractDate finds no date for the row, in which case renderText is not called and
    // the row gets no text.
    String text = renderer.formatItem(o);
    if (text != null)
    {
      renderText(text, o, attr);
    }
  }

  @Override
  public final int compareWithOrder(@NotNull Object a, @NotNull Object b, boolean ascending)
  {
    return renderer.compareWithOrder(a, b, ascending);
  }

  @Override
  public void attach(@NotNull AcceleratorTable component)
  {
    super.attach(component);

    renderer.attach(component);
  }

  @Override
  public void detach(@NotNull AcceleratorTable component)
  {
    super.detach(component);

    renderer.attach(null);
  }
}
