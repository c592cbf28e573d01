/*
 * Boolean setting log.workingTreeState, default true; WtIndexSettings reads it once into its
 * static enabled flag.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class WorkingTreeStateProperty
    extends @QPropDescB(
        key = "log.workingTreeState",
        def = true,
        desc = "Set to `false` to disable working tree and Index functionality in the Log." ) BooleanProperty
{
}
