/*
 * Base for request credentials that never allows or requests credentials for any host; those two
 * answers are final, while getKeyManager returns null unless a subclass overrides it.
 */
package norterex;

import javax.net.ssl.KeyManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SslConfig implements RequestCredentials {

	protected SslConfig() {
	}

	@Override
	public final boolean isAllowed(@NotNull String host, String name) {
		return false;
	}

	@Override
	public final boolean requestCredentials(@NotNull String host, String userName) {
		return false;
	}

	@Nullable
	@Override
	public KeyManager getKeyManager(@NotNull String host, @NotNull CancelCallback cancel) {
		return null;
	}
}
