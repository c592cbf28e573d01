package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class AcceleratorsTabCtrlIOption
    extends @QPropDescB(key = "accelerators.tabCtrlI", def = false, needsRestart = false, desc = "By default Ctrl+I enters a tab character. NorteRex contains code to prevent this. To use the default behavior (disable NorteRex Ctrl+I code), set this option to `true`.") BooleanProperty {
}
