/*
 * Declares the integer property for the maximum characters of rename text in the log graph, with a
 * declared default of 30.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MaxRenameLengthProp extends com.miratra.q.core.prop.@QPropDescI(
   key = "log.graph.maxRenameTextLength",
   def = 30,
   desc = "Use this system property to specify the maximum length (in characters) which may be used to denote renames. If the default rename text will exceed this limit, a shortened version of the rename text will be displayed."
) IntProperty {
}
