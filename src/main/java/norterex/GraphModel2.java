package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the nodes of a commit graph while the commits are walked.
 */
public interface GraphModel2 {

	/**
	 * Adds the walked node with the keys of its parents.
	 *
	 * @return whether the collected nodes changed so that they are worth showing
	 */
	boolean addNodes(LogRow node, TextSource2[] parentKeys, CancelToken cancelToken);

	int count();

	List getNodes();

	/**
	 * Creates, through the factory, what is still missing once the walk has ended.
	 */
	Set createNodes(boolean enabled, @NotNull NodeFactory factory);

	/**
	 * Whether the walk should go on feeding nodes.
	 */
	boolean hasMore();
}
