package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether Update in the Mercurial log lets the user pick one of the selected revision's bookmarks.
 */
final class UpdateAdvancedModeProp
        extends @QPropDescB(key = "log.update.advancedMode", def = false, needsRestart = false, desc = "If `true`, *Update* on a revision which carries bookmarks lets you choose the bookmark to update to.") BooleanProperty {

    boolean isAdvancedMode() {
        return getValue();
    }
}
