/*
 * Declares an integer setting, from 10 to 100000 with default 4096, for the medium commit message
 * length.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MediumLimitProp
        extends com.miratra.q.core.prop.@QPropDescI(key = "log.commitMessage.mediumLimit", min = 10, max = 100000, def = 4096, desc = "The maximum length for a medium-sized commit message") IntProperty {
}
