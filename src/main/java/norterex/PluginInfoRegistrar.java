package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives plugin info keyed by a commit id.
 */
public interface PluginInfoRegistrar {
  void registerPluginInfo(@NotNull BlameResult oid, @NotNull PluginInfo pluginInfo, boolean force);
}
