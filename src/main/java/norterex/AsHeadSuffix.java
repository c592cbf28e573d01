/*
 * String setting under key branches.asHeadSuffix, with no default given; RefItem draws it after
 * prefixed refs.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;

final class AsHeadSuffix
        extends com.miratra.q.core.prop.@QPropDescS(key = "branches.asHeadSuffix", desc = "This suffix is shown for refs that point at the same commit as HEAD. Set to empty to not show it.") StringProperty {
}
