package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The node of the project tree where new projects are inserted by default: it holds the project
 * entries placed there, and its position among the nodes of its folder sets where they show.
 */
public final class SortedProjectsNode implements ProjectTreeNode {

	private final List<ProjectNodeEntry> nodes = new ArrayList<>();

	/**
	 * A new, empty node, as the registry creates it when reading a tree and as a fresh tree gets it.
	 */
	@NotNull
	public static SortedProjectsNode newSortedNode() {
		return new SortedProjectsNode();
	}

	private SortedProjectsNode() {
	}

	/**
	 * The project entries of this node, in their order.
	 */
	@NotNull
	public List<ProjectNodeEntry> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putList("nodes", nodes);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		nodes.clear();
		for (Object node : reader.getList("nodes", Collections.emptyList())) {
			nodes.add((ProjectNodeEntry) node);
		}
	}

	@Override
	@NotNull
	public SortedProjectsNode asSortedNode() {
		return this;
	}
}
