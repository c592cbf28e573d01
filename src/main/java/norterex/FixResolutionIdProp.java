/*
 * String setting under key jira.fixResolutionId with default "1"; JiraResolution reads it once to
 * give its FIXED resolution an ID.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class FixResolutionIdProp extends @QPropDescS(
        key = "jira.fixResolutionId",
        def = "1",
        desc = "When NorteRex will resolve a JIRA issue (usually on *Push*), it has to know the /Fix/ resolution ID. By default, JIRA is using '1' here. In case you have custom resolutions you can use this system property to adjust the ID."
) StringProperty {
    FixResolutionIdProp() {
    }
}
