/*
 * Boolean setting, default true and applied without restart, that decides whether newly
 * initialized submodules are initialized recursively or only at the first level.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class SubmoduleInitRecursiveProp extends @QPropDescB(
    key = "submoduleUpdate.initializeRecursively",
    def = true,
    needsRestart = false,
    desc =
        "By default, NorteRex will recursively initialize new submodules if "
            + "*And initialize new submodules* option has been set. "
            + "Set this system property to `false` to initialize only first-level submodules."
) BooleanProperty
{
}
