/*
 * Declares the boolean setting entirely through the QPropDescB annotation: key, default false, no
 * restart and its description. The class body stays empty.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
        key = "open.preferSingleWindow",
        def = false,
        needsRestart = false,
        desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one."
)
final class OpenPreferSingleWindowOption
        extends com.miratra.q.core.prop.BooleanProperty {

}
