/*
 * Declares the boolean setting, off by default, that adds each repository's path to its row.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ShowPathProperty
    extends com.miratra.q.core.prop.@QPropDescB(key = "repository.showPath", def = false, desc = "If `true`, show the path of a repository in the *Repositories* view.") BooleanProperty {
}
