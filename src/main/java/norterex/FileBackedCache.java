/*
 * Loads a GitRepository from a file, failing with NorteRexException, and stores a repository.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface FileBackedCache {
	@NotNull
	GitRepository load(@NotNull File file) throws NorteRexException;

	void store(@NotNull GitRepository repository);
}
