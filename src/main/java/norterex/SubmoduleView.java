package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A submodule or worktree nested in a repository, known by its path relative to the repository's
 * root.
 */
public interface SubmoduleView {

	@NotNull
	UnixPath getPath();
}
