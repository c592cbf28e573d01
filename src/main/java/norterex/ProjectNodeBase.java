package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the nodes of the project tree (repositories, directories, files and changes): the paths
 * a node is known by, the context it was created in, and its position among its siblings.
 */
public abstract class ProjectNodeBase implements ProjectNode2 {

	@NotNull private final UnixPath parentPath;
	@NotNull private final UnixPath repoDirectory;
	@NotNull private final UnixPath keyPath;
	@NotNull private final UnixPath path;
	@NotNull private final NodeContext context;
	private final int index;

	/**
	 * @param parentPath    the path of the node's parent
	 * @param repoDirectory the directory of the repository the node belongs to
	 * @param keyPath       the path the node is looked up by
	 * @param path          the node's own path
	 * @param context       the context the node was created in, which knows the current target
	 * @param index         the node's position among its siblings
	 */
	protected ProjectNodeBase(@NotNull UnixPath parentPath, @NotNull UnixPath repoDirectory, @NotNull UnixPath keyPath,
			@NotNull UnixPath path, @NotNull NodeContext context, int index) {
		this.parentPath = parentPath;
		this.repoDirectory = repoDirectory;
		this.keyPath = keyPath;
		this.path = path;
		this.context = context;
		this.index = index;
	}

	/** The node's file status, as shown in the tree. */
	@NotNull
	public abstract FileEntry2 getStatus();

	/** The context the node was created in. */
	@NotNull
	public final NodeContext getNodeContext() {
		return context;
	}

	/** The path of the model node the node is the state of. */
	@NotNull
	public UnixPath getModelPath() {
		return parentPath;
	}

	/** The path of the node within its repository, as in the working tree. */
	@NotNull
	public final UnixPath getRepoDirectory() {
		return repoDirectory;
	}

	/** The node's path relative to its repository's root: the same path as getRepoDirectory. */
	@NotNull
	public final UnixPath getRelativePath() {
		return repoDirectory;
	}

	/** The node's name within its directory: the last segment of its path in the tree. */
	@NotNull
	public String getName() {
		return parentPath.getName();
	}

	/** The path the node has in the repository's index. */
	@NotNull
	public final UnixPath getIndexPath() {
		return keyPath;
	}

	/** The path the node was created at, where a copy of it is put back when its rename pair breaks. */
	@NotNull
	public final UnixPath getOriginPath() {
		return path;
	}

	/** The node's position among its siblings; nodes of a later scan have a higher one. */
	public final int getSortOrder() {
		return index;
	}

	/** The node's path in the model tree. */
	public UnixPath getRepoFile() {
		return parentPath;
	}

	/** The repository the node's context currently targets. */
	@NotNull
	public RepositoryRoot getContext() {
		return context.getTarget();
	}

	/** The path of the node's context, which the nodes of one root share. */
	@NotNull
	public Object getRootKey() {
		return context.getRef();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + path + " in " + repoDirectory + " (" + parentPath + ", " + keyPath + ", #" + index + ")]";
	}
}
