/*
 * Formats dates with a DateFormatter and, while attached to a table, redraws that table each time
 * the formatter notifies its listener.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateRenderer
{
  private final DateFormatter formatter;
  private final DateChangeListener redrawListener;
  private AcceleratorTable component;

  public DateRenderer(@NotNull DateFormatter formatter)
  {
    this.formatter = formatter;

    // Does nothing once detached, or after the table has been disposed.
    redrawListener = o->
    {
      if (component == null || component.isDisposed())
      {
        return;
      }

      component.getTable().redraw();
    };
  }

  public final void attach(@Nullable AcceleratorTable component)
  {
    // Must run on the SWT thread; attach(null) unregisters the listener.
    UiThread.checkSwtThread();

    if (component != null)
    {
      formatter.addListener(redrawListener);
    }
    else
    {
      formatter.removeListener(redrawListener);
    }

    this.component = component;
  }

  public @NotNull final String format(@NotNull Date date)
  {
    String dateStr = formatter.format(date);
    return dateStr;
  }
}
