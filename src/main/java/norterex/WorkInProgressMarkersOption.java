/*
 * String setting read once by IssueResolver's static initializer, which splits it at ';' into
 * markers. A commit message containing any marker, matched case-sensitively, yields no issue keys.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class WorkInProgressMarkersOption extends @QPropDescS(
    key = "jira.workInProgressMarkers",
    desc = "By default, NorteRex suggests all resolvables issues for resolution which could be extracted from the commit message, regardless of the exact commit message text. When working on large issues and pushing several commits for a single issue, this may be annoying. In this case you may tell NorteRex to scan the commit message for specific /work-in-progress/ markers, like `WIP`. If such markers are found, no issue IDs will be extracted from the commit message. Use comma \\(`,`\\) to separate markers. Upper\\/lower case matters.\n\nExample:\n\n`WIP, work-in-progress, \\(todo\\)`") StringProperty {
}
