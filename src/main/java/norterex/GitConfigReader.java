/*
 * Reads Boolean Git config values for a repository and exposes the JGit file system the reader
 * uses.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

public interface GitConfigReader {

	boolean getBooleanConfig(
			@NotNull Repository gitDir, @NotNull String section, @NotNull String key, boolean defaultValue
	) throws NorteRexException;

	org.eclipse.jgit.util.FS getFS();
}
