package norterex;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Brings the nodes of a tree in line with the children the adapter lists for each node. Nodes
 * whose value compares equal to a listed child are kept (and get that child as value), so their
 * state in the tree survives; missing ones are created and stale ones removed.
 */
public final class TreeSorter {

	private TreeSorter() {
	}

	/**
	 * Updates the whole tree below its root. With {@link SortOrder#AS_IS} the children keep the
	 * order the adapter lists them in; any other order sorts them by the adapter's comparison.
	 */
	public static void apply(@NotNull AbstractNodeTree tree, @NotNull TreeAdapter adapter, @NotNull SortOrder order) {
		final TreeNode root = tree.getRoot();
		if (root != null) {
			update(root, adapter, order);
		}
	}

	private static void update(@NotNull TreeNode parent, @NotNull TreeAdapter adapter, @NotNull SortOrder order) {
		final List existing = new ArrayList(parent.isGrouped());
		final List<TreeNode> nodes = new ArrayList<>();
		final Map<TreeNode, Object> values = new IdentityHashMap<>();
		for (Object value : adapter.getChildren(parent)) {
			TreeNode node = null;
			for (Iterator it = existing.iterator(); it.hasNext(); ) {
				final TreeNode candidate = (TreeNode)it.next();
				if (adapter.compareValues(candidate, value) == 0) {
					node = candidate;
					it.remove();
					break;
				}
			}
			if (node == null) {
				node = adapter.createNode(value);
			}
			else if (adapter.setValue(node, value)) {
				node.notifyRootChanged();
			}
			nodes.add(node);
			values.put(node, value);
		}

		if (order != SortOrder.AS_IS) {
			nodes.sort((a, b) -> adapter.compareValues(a, values.get(b)));
		}

		for (Object stale : existing) {
			parent.removeChild((TreeNode)stale);
		}
		// Nodes already at their place are left alone; insertChild takes a node out of its old
		// place first.
		for (int i = 0; i < nodes.size(); i++) {
			final TreeNode node = nodes.get(i);
			if (i < parent.getChildCount() && parent.getChild(i) == node) {
				continue;
			}
			parent.insertChild(i, node);
		}

		for (TreeNode node : nodes) {
			update(node, adapter, order);
		}
	}
}
