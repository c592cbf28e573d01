package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting service that can list repositories for a configuration and its stored password.
 */
public interface HostingProvider2 {
	Logger2 LOG = LoggerFactory.getLogger("norterex.hostingProvider");

	String getName();

	/**
	 * Network or service failures come out as IOException or NorteRexException.
	 */
	List listRepositories(@NotNull Configuration configuration, @NotNull String password) throws IOException, NorteRexException, JsonCancelledException;
}
