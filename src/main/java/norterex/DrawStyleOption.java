/*
 * Declares the integer option, read once into DockTabFolder.DRAW_STYLE, that picks the border
 * style.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class DrawStyleOption extends @QPropDescI(
        key = "docktabFolder.drawStyle",
        max = 3,
        def = 2,
        desc = "This option configures how the docking tab folder controls will be shown."
) IntProperty {
}
