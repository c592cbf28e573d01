/*
 * Declares an integer setting, from 10 to 100000 with default 100, for the short commit message
 * length.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class ShortLimitProp
        extends com.miratra.q.core.prop.@QPropDescI(key = "log.commitMessage.shortLimit", min = 10, max = 100000, def = 100, desc = "The maximum length for a short commit message.") IntProperty {
}
