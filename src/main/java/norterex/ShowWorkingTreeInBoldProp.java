/*
 * Declares the boolean property, true by default, that GitLogGraph reads once at class load into
 * SHOW_WORKING_TREE_IN_BOLD.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShowWorkingTreeInBoldProp extends @QPropDescB(
        key = "log.graph.showWorkingTreeInBold",
        def = true,
        desc = "Defines whether in the Log the Working Tree (or Index) node is shown in bold."
) BooleanProperty {
}
