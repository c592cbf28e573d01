package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of the project tree that stands for one project.
 */
public final class ProjectNodeEntry implements ProjectTreeNode {
	@Nullable
	private FileSource project;

	/**
	 * An entry without a project, to be filled by {@link #readFrom(ValueReader)}.
	 */
	@NotNull
	public static ProjectNodeEntry create() {
		return new ProjectNodeEntry(null);
	}

	private ProjectNodeEntry(@Nullable FileSource project) {
		this.project = project;
	}

	@Nullable
	public FileSource getProject() {
		return project;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putNullablePersistable("project", project);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		project = (FileSource) reader.getNullablePersistable("project", null);
	}

	@Override
	@NotNull
	public ProjectNodeEntry asProjectNode() {
		return this;
	}
}
