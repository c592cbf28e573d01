/*
 * Declares the integer property that AnnotatePanel reads as the tooltip's maximum width, with key,
 * range 10 to 1000, default 400 and no restart given by its annotation.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
    key = "annotate.maxToolTipWidth",
    min = 10,
    max = 1000,
    def = 400,
    needsRestart = false,
    desc = "In the *Annotate* window, if the mouse hovers over the yellow line detail column, a tooltip with additional information is shown. With this property you can specify a maximum width in pixels for this tooltip."
)
final class AnnotateTooltipWidthDesc extends IntProperty {
    AnnotateTooltipWidthDesc() {
    }
}
