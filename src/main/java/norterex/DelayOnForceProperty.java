/*
 * Boolean preference, default false, that needs no restart; when true, PushController makes its
 * replace-branch dialogs close after 3 seconds.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class DelayOnForceProperty
        extends com.miratra.q.core.prop.@QPropDescB(key = "push.delayOnForceDialog", def = false, needsRestart = false, desc = "If `true`, delay the forced-push confirmation dialog.") BooleanProperty
{
}
