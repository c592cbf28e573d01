/*
 * Declares a boolean setting, off by default and applied without restart, that turns on evaluating
 * Git-LFS lockable state at the cost of slower refreshes.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class EvaluateLfsProperty extends @QPropDescB(
   key = "status.evaluateLfsLockableState",
   def = false,
   needsRestart = false,
   desc = "To evaluate and display Git-LFS 'lockable' state, set this property to `true`. This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files."
) BooleanProperty {
}
