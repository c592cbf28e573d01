/*
 * Declares a boolean property, false by default, under the key dialog.forceActive or its alternate
 * key, that controls forcing modal dialogs to activate.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
        key = "dialog.forceActive",
        alternates = "forceActive.dialog",
        def = false,
        desc = "Determines whether a modal dialog should be forced to " + "get activated. On certain Linux systems this seems to be necessary, because otherwise it won't get " + "activated automatically."
)
final class ForceActiveDialogProp extends BooleanProperty {
}
