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
	 * @return the chosen files, each a {@link Changeset}, in the order they were added; the
	 *         operations given them group the files by repository
	 */
	@NotNull
	public List getPaths() {
		return new ArrayList(changesets);
	}
}
