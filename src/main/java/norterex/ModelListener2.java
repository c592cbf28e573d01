/*
 * Receives callbacks from ModelRegistry2, which makes them after releasing its lock. Activation,
 * removal, updates and reloads are each followed by onChange, and a full-refresh toggle sends
 * onChange alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ModelListener2 {
	void onChange(@NotNull ModelRegistry2 modelRegistry);

	void onModelAdded(@NotNull LogModel model, @NotNull ModelRegistry2 modelRegistry);

	void onModelReplaced(@NotNull LogModel model, @NotNull ModelRegistry2 modelRegistry);

	void onModelRefreshed(@NotNull LogModel model, @NotNull ModelRegistry2 modelRegistry);

	void onModelUpdated(@NotNull LogModel model, @NotNull ModelRegistry2 modelRegistry);

	void onModelReloaded(@NotNull LogModel model, @NotNull ModelRegistry2 modelRegistry);
}
