/*
 * Declares a boolean setting, default true, that makes shortening stop at an empty line after
 * non-empty lines.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ShortOnlyTitleProp
        extends com.miratra.q.core.prop.@QPropDescB(key = "log.commitMessage.shortOnlyTitle", def = true, desc = "When shortening a commit message, stop at an empty line after non-empty lines.") BooleanProperty {
}
