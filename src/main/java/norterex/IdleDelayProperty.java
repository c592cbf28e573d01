/*
 * Declares the integer idle delay setting in seconds, with a default of 5 * 60 = 300, two
 * alternate keys, and no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class IdleDelayProperty extends @QPropDescI( key = "backgroundTasks.idleDelay", def = 5 * 60, needsRestart = false, alternates = "backgroundTasks.idle-delay-seconds,backgroundTasks.idleDelaySeconds", desc = "The duration in seconds after which NorteRex will be considered idle and certain background tasks will be started." ) IntProperty {
}
