/*
 * Callback that receives the server location the user has selected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ServerListener {
	void onServerSelected(@NotNull RemoteLocation server);
}
