/*
 * Source of the proxy password that reports whether it is stored or was prompted; NONE is the
 * no-login implementation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProxyCredentials {
	
	public static final ProxyCredentials NONE = new NoProxyCredentials();
	
	boolean isUserPrompted();
	
	boolean isCredentialsStored();
	
	@NotNull
	String getPassword() throws ProxyException;
	
	void runWhenReady(@Nullable String message, @NotNull Runnable callback);
	
}
