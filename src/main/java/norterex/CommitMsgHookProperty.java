/*
 * Boolean setting, false by default and applied without restart, that makes GerritRemoteResolver
 * also require Gerrit text inside the commit-msg hook.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class CommitMsgHookProperty
    extends com.miratra.q.core.prop.@QPropDescB(key = "gerrit.checkCommitMsgHookContent", def = false, needsRestart = false, desc = "Set to 'true' to check the .git/hooks/commit-msg hook content to avoid false-positive Gerrit detection.") BooleanProperty {
}
