package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changed files chosen for an operation, such as the files to stage or unstage.
 */
public class PathSelection {
	private final List changesets = new ArrayList();

	/**
	 * Adds changesets, each a {@link Changeset}.
	 */
	public void add(@NotNull Collection changesets) {
		this.changesets.addAll(changesets);
	}

	/**
	 * @return the repository paths of the chosen files, in the order they were added
	 */
	@NotNull
	public List<UnixPath> getPaths() {
		List<UnixPath> paths = new ArrayList<>(changesets.size());
		for (Object changeset : changesets) {
			paths.add(((Changeset) changeset).getRepoPath());
		}
		return paths;
	}
}
