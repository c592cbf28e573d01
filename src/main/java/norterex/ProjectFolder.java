package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of the project tree: an ordered list of nodes, each a project entry, a nested folder or
 * the place where new projects are inserted. The root folder has no name.
 */
public final class ProjectFolder implements ProjectTreeNode {
	@Nullable
	private String name;
	private final List<ProjectTreeNode> nodes = new ArrayList<>();

	/**
	 * A new, empty root folder.
	 */
	@NotNull
	public static ProjectFolder createRootNode() {
		return new ProjectFolder(null);
	}

	private ProjectFolder(@Nullable String name) {
		this.name = name;
	}

	/**
	 * The folder's name; null for the root folder.
	 */
	@Nullable
	public String getName() {
		return name;
	}

	/**
	 * The nodes directly in this folder, in their order.
	 */
	@NotNull
	public List<ProjectTreeNode> getNodes() {
		return Collections.unmodifiableList(nodes);
	}

	/**
	 * Puts the node at the index, moving later nodes one position on; the index may be the number
	 * of nodes, which appends.
	 */
	public void insertNode(@NotNull ProjectTreeNode node, int index) {
		nodes.add(index, node);
	}

	/**
	 * The first place for new projects in this folder or below it, depth first; null if there is
	 * none.
	 */
	@Nullable
	public SortedProjectsNode findFirstProject() {
		for (ProjectTreeNode node : nodes) {
			if (node instanceof SortedProjectsNode) {
				return (SortedProjectsNode) node;
			}
			if (node instanceof ProjectFolder) {
				final SortedProjectsNode found = ((ProjectFolder) node).findFirstProject();
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The projects of this folder and all folders below it, in tree order.
	 */
	@NotNull
	public List<FileSource> getProjects() {
		final List<FileSource> result = new ArrayList<>();
		collectProjects(result);
		return result;
	}

	private void collectProjects(@NotNull List<FileSource> result) {
		for (ProjectTreeNode node : nodes) {
			if (node instanceof ProjectNodeEntry) {
				final FileSource project = ((ProjectNodeEntry) node).getProject();
				if (project != null) {
					result.add(project);
				}
			}
			else if (node instanceof ProjectFolder) {
				((ProjectFolder) node).collectProjects(result);
			}
		}
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putString("name", name);
		writer.putList("nodes", nodes);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		name = reader.getString("name", null);
		nodes.clear();
		for (Object node : reader.getList("nodes", Collections.emptyList())) {
			nodes.add((ProjectTreeNode) node);
		}
	}

	@Override
	@NotNull
	public ProjectFolder getParentFolder() {
		return this;
	}
}
