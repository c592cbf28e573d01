package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Boolean pref with a default of true; CategoryNode reads it once.
 */
final class ShowCategoryBoldOption extends @QPropDescB(
        key = "branches.showCategoryBold",
        def = true,
        desc = "This defines whether the category nodes in the Branches view are shown in bold."
) BooleanProperty {

}
