/*
 * Boolean setting, default true, applied without restart; when false, ResolvableIssuesTask signals
 * at once and looks up no issues.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ResolveOnPushProp
        extends com.miratra.q.core.prop.@QPropDescB(key = "jira.resolveOnPush", def = true, needsRestart = false, desc = "If `true`, the JIRA integration will offer to resolve unresolved issues found in pushable commits.") BooleanProperty {
}
