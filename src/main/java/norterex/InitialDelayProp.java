/*
 * Integer setting for the auto-scroll start delay, up to 2000 ms; the default of 0 lets the first
 * scroll step come at the next drag-over.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InitialDelayProp extends @QPropDescI(
          key = "dnd.autoScroll.initialDelay",
          max = 2000,
          def = 0,
          needsRestart = false,
          desc = "This configures the delay in ms to wait with the mouse over the top or bottom of the control to start auto-scrolling."
  ) IntProperty
{
}
