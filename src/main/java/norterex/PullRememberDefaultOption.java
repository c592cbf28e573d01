/*
 * Boolean preference under key pull.defaultToRememberDefault, default false, declared only through
 * its supertype annotation.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class PullRememberDefaultOption
        extends com.miratra.q.core.prop.@QPropDescB(key = "pull.defaultToRememberDefault", def = false, desc = "Set this option to `true` to have the *Pull* dialog always default to *Remember as default*.") BooleanProperty
{
}
