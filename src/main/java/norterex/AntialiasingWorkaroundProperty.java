/*
 * Declares the boolean setting, off by default, that enables a workaround for blurred toolbar
 * text.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class AntialiasingWorkaroundProperty
        extends com.miratra.q.core.prop.@QPropDescB(key = "toolbar.antialiasingWorkaround", def = false, desc = "This enables a workaround for blurred text as anti-aliasing side-effect. Default: `true` on Windows, `false` otherwise") BooleanProperty {}
