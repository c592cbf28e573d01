package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the window state kept for a repository.
 */
public interface WindowServices {

	/**
	 * @return the context of the repository in the directory
	 */
	@NotNull
	WindowContext lookup(@NotNull File repositoryDirectory);
}
