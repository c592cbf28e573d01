package norterex;

import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * Reads, edits and compares the value a tree column shows for a node.
 */
public interface TreeAdapter {

	@NotNull
	List getChildren(@NotNull TreeNode parent);

	@NotNull
	TreeNode createNode(@NotNull Object node);

	boolean setValue(@NotNull TreeNode treeNode, @NotNull Object value);

	int compareValues(@NotNull TreeNode treeNode, @NotNull Object value);
}

