/*
 * Boolean setting, default false, that takes effect without a restart. When true, frame activation
 * queues an infinite-depth change at every controller's root.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class RefreshForceRecursiveProp
  extends com.miratra.q.core.prop.@QPropDescB(
    key = "fileMonitor.refreshOnShellActivation.forceRecursive",
    def = false,
    needsRestart = false,
    desc = "Determines whether to forcefully refresh the entire working copy on frame activation (requires `fileMonitor.refreshOnShellActivation` to be set)."
  ) BooleanProperty
{
}
