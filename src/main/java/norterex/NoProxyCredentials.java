/*
 * Credentials for a proxy that needs no login: nothing is stored or prompted, the password is
 * empty, and runWhenReady rejects a null callback and otherwise runs it at once on the calling
 * thread.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NoProxyCredentials implements ProxyCredentials {
	
	@Override
	public boolean isUserPrompted() {
		return false;
	}
	
	@NotNull
	@Override
	public String getPassword() {
		return "";
	}
	
	@Override
	public void runWhenReady(@Nullable final String message, @NotNull final Runnable callback) {
		if (callback == null) {
			throw new IllegalArgumentException("Argument callback for @NotNull parameter must not be null");
		}
		callback.run();
	}
	
	@Override
	public boolean isCredentialsStored() {
		return false;
	}
	
}
