/*
 * Boolean preference under key pull.defaultToFetchOnly, default false, declared entirely through
 * the annotation on its supertype.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class PullFetchOnlyOption
        extends com.miratra.q.core.prop.@QPropDescB(key = "pull.defaultToFetchOnly", def = false, desc = "Set this option to `true` to default the *Pull* dialog to the *Fetch Only* option, regardless of which option was selected for the last invocation of *Pull*.") BooleanProperty
{
}
