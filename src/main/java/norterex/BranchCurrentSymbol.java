/*
 * Declares the string property, keyed branches.head.branch, that BranchStrings reads for the
 * current-branch marker.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
		key = "branches.head.branch",
		def = "\u25B7 ",
		desc = "The symbol(s) to use to render the current branch in the Hg *Branches* view."
)
final class BranchCurrentSymbol extends StringProperty {}
