/*
 * Declares the boolean setting gitflow.requireCleanWorktreeOnStart, which defaults to true and
 * does not need a restart.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class GitflowRequireCleanWorktreeOnStartOption
		extends @QPropDescB(key = "gitflow.requireCleanWorktreeOnStart", def = true, needsRestart = false, desc = "Set the option to `false` to skip the check for a clean worktree when starting a hotfix.") BooleanProperty {
}
