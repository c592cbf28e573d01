package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds stored credentials for a remote address, e.g. from a configured hosting account.
 */
public interface SessionLookup {

	/**
	 * Knows no credentials; for transports that run without hosting accounts.
	 */
	SessionLookup DEFAULT = repositoryAddress -> null;

	/**
	 * @return the credentials for the address, or null when none are known
	 * @throws IOException when the credentials must be fetched, e.g. a fresh OAuth token, and that fails
	 */
	@Nullable
	Credentials2 lookup(@NotNull String repositoryAddress) throws IOException;
}
