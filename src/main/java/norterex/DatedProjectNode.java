package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A node of the project tree (repository, directory, file or change): the paths it is known by,
 * the context it was created in and its position among its siblings.
 * {@link ProjectNodeBase} is the base that provides them.
 */
public interface DatedProjectNode extends RepoProvider {
	/** The node's file status, as shown in the tree. */
	@NotNull
	FileEntry2 getStatus();

	/** The context the node was created in. */
	@NotNull
	NodeContext getNodeContext();

	/** The path of the model node the node is the state of. */
	@NotNull
	UnixPath getModelPath();

	/** The directory of the repository the node belongs to. */
	@NotNull
	UnixPath getRepoDirectory();

	/** The node's name within its directory. */
	@NotNull
	String getName();

	/** The path the node has in the repository's index. */
	@NotNull
	UnixPath getIndexPath();

	/** The path the node was created at. */
	@NotNull
	UnixPath getOriginPath();

	/** The node's position among its siblings. */
	int getSortOrder();

	/** The key of the root the node belongs to; nodes of one root have equal keys. */
	@NotNull
	Object getRootKey();
}
