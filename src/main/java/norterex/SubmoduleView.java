package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A submodule or worktree nested in a repository, known by its path relative to the repository's
 * root.
 */
public interface SubmoduleView {

	@NotNull
	UnixPath getPath();

	/**
	 * The URL the submodule is cloned from, as its definition gives it.
	 */
	@Nullable
	String getUrl();
}
