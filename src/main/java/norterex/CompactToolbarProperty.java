/*
 * Declares the boolean toolbar setting, on by default, that makes the toolbar more compact.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class CompactToolbarProperty
        extends com.miratra.q.core.prop.@QPropDescB(key = "toolbar.compact", def = true, desc = "This makes the toolbar more compact.") BooleanProperty {}
