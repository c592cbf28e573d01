package norterex;

import com.miratra.q.core.prop.QPropDescI;

/**
 * Defaults to 25 and accepts at most 100, where 0 gives the default color and 100 the system
 * selection color.
 */
final class SelectionBlendPercentProperty
        extends com.miratra.q.core.prop.@QPropDescI(key = "toolbar.selectionBackground.blendPercent", max = 100, def = 25, desc = "This percentage defines the color of selected toolbar buttons between default (0) and system selection (100).") IntProperty {}
