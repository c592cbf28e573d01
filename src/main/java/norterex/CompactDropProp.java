package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Defaults to true: a popup menu or tooltip is shown, otherwise modal dialogs.
 */
final class CompactDropProp
        extends @QPropDescB(key = "log.dragAndDrop.compact", def = true, needsRestart = false, desc = "If `true`, after the drop a popup menu will be shown, otherwise a dialog.") BooleanProperty {
}
