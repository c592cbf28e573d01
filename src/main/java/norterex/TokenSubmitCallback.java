/*
 * Receives the GitHub settings once they are submitted for token generation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TokenSubmitCallback {
	void submit(@NotNull GitHubSettings settings);
}
