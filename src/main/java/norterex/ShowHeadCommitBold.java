/*
 * A boolean setting, defaulting to true, stored under its annotated key. It has no members of its
 * own, so everything comes from BooleanProperty.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShowHeadCommitBold extends @QPropDescB(
        key = "log.graph.showHeadCommitBold",
        def = true,
        desc = "Defines whether in Log or Journal the HEAD commit is shown in bold."
) BooleanProperty {
}
