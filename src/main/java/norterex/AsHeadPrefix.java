/*
 * String setting under key branches.asHeadPrefix; RefItem draws its value before refs whose
 * prefixes are enabled.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class AsHeadPrefix
        extends com.miratra.q.core.prop.@QPropDescS(key = "branches.asHeadPrefix", def = "\u25b7 ", desc = "This prefix is shown for refs that point at the same commit as HEAD. Set to empty to not show it.") StringProperty {
}
