/*
 * Integer setting jira.issueLimit with default 250, the issue count IssueCollector compares
 * against when a load does not ask for all issues; it takes effect without a restart.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class IssueLimitProp extends @QPropDescI(
        key = "jira.issueLimit",
        def = 250,
        needsRestart = false,
        desc = "The maximum number of JIRA issues to load by default."
) IntProperty {
    IssueLimitProp() {
    }
}
