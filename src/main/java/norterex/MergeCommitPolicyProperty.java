/*
 * Integer setting with default 0 and maximum 2. PullPlanner reads it whenever a rebase pull meets
 * a merge commit among the unpushed changes.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MergeCommitPolicyProperty extends @QPropDescI(
    key = "pull.rebase.mergeCommit.mergeOrRebase",
    def = 0,
    max = 2,
    needsRestart = false,
    desc = "This option configures what do it if rebase is selected on pull and a merge-commit " +
        "has been detected in your unpushed changes: 0...ask, 1...merge, 2...rebase."
) IntProperty {
}
