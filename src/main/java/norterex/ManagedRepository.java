package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a node of a repository tree: its path, name and root, whether it is loaded, and
 * the context of the nodes that share its state.
 */
public interface ManagedRepository {

	/**
	 * The path of the model node the state is set on.
	 */
	@NotNull
	UnixPath getModelPath();

	/**
	 * The key of the root the node belongs to; nodes of one root have equal keys.
	 */
	@NotNull
	Object getRootKey();

	/**
	 * The node's path within its repository; the root path marks the root of a repository, where
	 * a new node context starts.
	 */
	@NotNull
	UnixPath getRepoDirectory();

	NodeContext getNodeContext();

	/**
	 * The name of the node's file or directory.
	 */
	String getName();
}
