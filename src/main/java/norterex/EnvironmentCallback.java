/*
 * Hook that CloneOperation invokes with the new clone's client environment, before registering it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EnvironmentCallback {

	void onReady(@NotNull ClientEnvironment environment, @NotNull CommandListener options, @NotNull ProgressMonitor progressMonitor);

}
