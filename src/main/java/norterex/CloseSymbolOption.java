/*
 * Declares the configurable string option that DockTabFolder reads once and measures as the close
 * item of its tabs, with an alternate symbol.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class CloseSymbolOption extends @QPropDescS(
        key = "docktabFolder.closeSymbol",
        def = "✖",
        alternates = "✕",
        desc = "This option configures the (unicode) symbol used to render the close item" +
                " of the docking tab folder controls."
) StringProperty {
}
