/*
 * Declares the boolean setting gitflow.integrate.shortMergeMessage, which is on by default and
 * takes effect without a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class GitflowIntegrateShortMergeMessageOption
		extends @QPropDescB(key = "gitflow.integrate.shortMergeMessage", def = true, needsRestart = false, desc = "By default, when integrating develop, NorteRex will use a shorter commit message than Git's default message.") BooleanProperty {
}
