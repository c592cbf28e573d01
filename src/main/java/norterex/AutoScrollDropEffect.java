/*
 * Adds timed auto-scrolling to the standard table drop effect. dragOver runs autoScroll only while
 * the event asks for scroll feedback, and any false result resets the timer; entering and leaving
 * also reset it. The scroll bit is removed from the event before the superclass effect runs and is
 * restored afterwards.
 */
package norterex;

import java.util.Objects;

import com.miratra.q.core.prop.IntProperty;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TableDropTargetEffect;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/** Auto-scrolls the table while dragging over its top or bottom visible row. */
public final class AutoScrollDropEffect extends TableDropTargetEffect
{
  public static final IntProperty INITIAL_DELAY = new InitialDelayProp();
  public static final IntProperty REPEAT_DELAY = new RepeatDelayProp();

  private long expireTime;
  private Point lastPoint;

  public AutoScrollDropEffect(@NotNull Table table)
  {
    super(table);
  }

  @Override
  public void dragEnter(DropTargetEvent event)
  {
    resetScroll();
    super.dragEnter(event);
  }

  @Override
  public void dragLeave(DropTargetEvent event)
  {
    resetScroll();
    super.dragLeave(event);
  }

  @Override
  public void dragOver(DropTargetEvent event)
  {
    final int oldFeedback = event.feedback;
    if ((oldFeedback & DND.FEEDBACK_SCROLL) == 0 || !autoScroll(event))
    {
      resetScroll();
    }

    super.dragOver(event);

    event.feedback = oldFeedback;
  }

  private boolean autoScroll(DropTargetEvent event)
  {
    // Clear the scroll flag so the superclass effect does not scroll as well; dragOver restores
    // the flag afterwards.
    event.feedback &= ~DND.FEEDBACK_SCROLL;

    final Table table = (Table) getControl();
    final Point at = table.toControl(event.x, event.y);

    final TableItem item = table.getItem(at);
    if (item == null)
    {
      return false;
    }

    final long now = System.currentTimeMillis();

    if (expireTime == 0)
    {
      expireTime = now + INITIAL_DELAY.getValue();
      lastPoint = at;
      return true;
    }
    else
    {
      if (now < expireTime)
      {
        // Any pointer movement during the wait makes this false, so dragOver restarts the timer.
        return Objects.equals(lastPoint, at);
      }
      else
      {
        expireTime = now + REPEAT_DELAY.getValue();
        int itemIndex = table.indexOf(item);
        if (itemIndex < 0)
        {
          return false;
        }

        int topIndex = table.getTopIndex();
        int destIndex;
        // A pointer on the top visible row scrolls up one row; any other row asks to show the next
        // row down. Example with topIndex 5: item 5 gives destIndex 4, and item 8 gives 9, which
        // showItem scrolls to only if it is not already visible.
        if (itemIndex - 1 < topIndex)
        {
          destIndex = Math.max(0, topIndex - 1);
        }
        else
        {
          destIndex = Math.min(table.getItemCount() - 1, itemIndex + 1);
        }

        // At the first or last row there is nothing left to scroll to.
        if (itemIndex == destIndex)
        {
          return false;
        }

        table.showItem(table.getItem(destIndex));
        table.redraw();

        return true;
      }
    }
  }

  private void resetScroll()
  {
    expireTime = 0;
    lastPoint = null;
  }
}
