/*
 * Declares the string property, keyed branches.head, that BranchStrings reads for the HEAD branch
 * marker.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

@QPropDescS(
		key = "branches.head",
		def = "\u25B6 ",
		desc = "The symbol(s) to use to render the HEAD branch in the *Branches* view."
)
final class BranchHeadSymbol extends StringProperty {}
