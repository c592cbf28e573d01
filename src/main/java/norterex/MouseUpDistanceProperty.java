/*
 * Declares the pixel limit, from -1 to 1000 with a default of 10, between press and release for a
 * click to count; -1 means any distance.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class MouseUpDistanceProperty
        extends com.miratra.q.core.prop.@QPropDescI(key = "toolbar.mouseUpDistance", min = -1, max = 1000, def = 10, needsRestart = false, desc = "The pixel-distance between a mouse-down and an mouse-up event that will be considered as valid click. -1 means any distance is allowed.") IntProperty {}
