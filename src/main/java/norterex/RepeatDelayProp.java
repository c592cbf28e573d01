/*
 * Integer setting for the delay between auto-scroll steps once scrolling has begun, up to 2000 ms
 * with a default of 30.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class RepeatDelayProp extends @QPropDescI(
          key = "dnd.autoScroll.repeatDelay",
          max = 2000,
          def = 30,
          needsRestart = false,
          desc = "This configures the minimum delay in ms to wait with the mouse over the top or bottom of the control while auto-scrolling."
  ) IntProperty
{
}
