package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The node of the project tree that marks where new projects are inserted by default. It holds no
 * data of its own; only its position among the nodes of its folder counts.
 */
public final class SortedProjectsNode implements TreeNode6 {

	/**
	 * A new marker, as the registry creates it when reading a tree and as a fresh tree gets it.
	 */
	@NotNull
	public static SortedProjectsNode newSortedNode() {
		return new SortedProjectsNode();
	}

	private SortedProjectsNode() {
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		// A marker has nothing to write: the registry's name alone restores it.
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		// A marker has nothing to read.
	}

	@Override
	@NotNull
	public SortedProjectsNode asSortedNode() {
		return this;
	}
}
