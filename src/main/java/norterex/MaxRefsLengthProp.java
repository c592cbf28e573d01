/*
 * Declares the integer property for the maximum pixel width of refs in the log graph, with a
 * declared default of 200.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MaxRefsLengthProp extends com.miratra.q.core.prop.@QPropDescI(
   key = "log.graph.maxRefsLength",
   def = 200,
   desc = "Use this system property to specify the maximum horizontal space (in pixels) which may be occupied by refs in the Log graph. If there are more refs than maximum available space, display will be truncated by an 'N refs' box."
) IntProperty {
}
