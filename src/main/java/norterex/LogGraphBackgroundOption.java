/*
 * Integer option for the graph's background mode, default 0; drawCell reads it each time it
 * paints, with no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class LogGraphBackgroundOption extends com.miratra.q.core.prop.@QPropDescI( key = "log.graph.background", desc = "Configures background colors used in the Log graph (Journal). 0 = none, 1 = alternating rows, 2 = alternating columns, 3 = dimmed non-message columns", def = 0, needsRestart = false ) IntProperty
{

}
