package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Installs the build an {@link UpdateCallbacks} channel has fetched.
 */
public interface UpdateRequestHandler
{
	/**
	 * @param interactive  whether the user started the fetch of the build
	 * @param majorVersion major version the build belongs to
	 * @param build        the fetched build number
	 */
	void update(boolean interactive, @NotNull String majorVersion, int build);
}
