/*
 * Declares the boolean property, true by default, that computeRows reads on every call; when it is
 * false, a single selected row stays on the candidate with the same commit.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class WorkingTreeAutoSelectionProp extends @QPropDescB(
        key = "log.graph.workingTreeAutoSelection",
        def = true,
        needsRestart = false,
        desc = "Defines whether the Working Tree, Index or HEAD node should be auto-selected in certain cases."
) BooleanProperty {
}
