/*
 * Declares the string setting branch.otherRefs, a semicolon-separated list of extra ref namespaces
 * that defaults to notes; BranchRefs2 splits it once into its default other-ref prefixes.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class OtherRefsProperty extends @QPropDescS(
   key = "branch.otherRefs",
   def = "notes",
   desc = "Use this option to configure additional other refs to be displayed in the Branches view; the default value is notes. To include e.g. archive-refs, set to `notes;archive`."
) StringProperty {
}
