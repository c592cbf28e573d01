/*
 * Callback for recording PluginInfo against an id, with a flag to force it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface PluginInfoRegistrar {
  void registerPluginInfo(@NotNull TextSource2 oid, @NotNull PluginInfo pluginInfo, boolean force);
}
