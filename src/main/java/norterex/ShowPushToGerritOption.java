package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Option that specifies whether the "Push to Gerrit" operation should be available from the main menu.
 */
final class ShowPushToGerritOption extends @QPropDescB(
        key = "ui.showPushToGerritInMenu",
        def = false,
        desc = "Specifies whether the 'Push to Gerrit' operation should be available from the main menu."
) BooleanProperty {
}
