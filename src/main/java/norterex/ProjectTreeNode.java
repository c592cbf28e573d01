package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A node of the stored project tree: a folder, the place for sorted projects, or a project entry.
 * Each kind answers for itself and null for the others.
 */
public interface ProjectTreeNode extends Persistable {
	@Nullable
	default ProjectFolder getParentFolder() {
		return null;
	}

	@Nullable
	default SortedProjectsNode asSortedNode() {
		return null;
	}

	@Nullable
	default ProjectNodeEntry asProjectNode() {
		return null;
	}
}
