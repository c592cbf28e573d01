package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * Brings a repository's project or log view to the front.
 */
public interface ViewNavigator {

	/**
	 * Shows the view of the repository in the directory.
	 *
	 * @param refresh whether the view reloads the repository's state
	 */
	void show(@NotNull File repositoryDirectory, @NotNull ViewTarget view, boolean refresh);

	/**
	 * Shows the view of the current repository.
	 */
	void show(@NotNull ViewTarget view);
}
