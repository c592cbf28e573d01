/*
 * Builds and queries a tree of TreeNode7 nodes under a root with empty name and key. getOrCreate
 * and find add nodes and their missing ancestors, while visitMatches walks path components by key
 * and name and reports candidates to a MatchCollector. resolve must run once after building,
 * because children only become visible to visitAll through the arrays that resolve fills.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class NodeResolver3 {
	private final TreeNode7 root;
	/**
	 * Parent of the node last returned. A later call whose parent path equals it can skip the walk
	 * from the root.
	 */
	private TreeNode7 cachedParent;

	public NodeResolver3() {
		root = new TreeNode7(UnixPath.ROOT, UnixPath.ROOT, "", "", null);
	}

	/**
	 * Retrieve an existing node, or create a new one.
	 */
	@NotNull
	public TreeNode7 getOrCreate(@NotNull UnixPath path, @NotNull UnixPath parent, @NotNull String name, @NotNull UnixPath indexPath, @NotNull String key) {
		// When Diagnostics is off each argument is true, so these checks cost nothing.
		Assertions.check(!Diagnostics.enabled || parent.isAncestorOf(path));
		Assertions.check(!Diagnostics.enabled || UnixPath.resolve(parent, name).equals(path));
		Assertions.check(!Diagnostics.enabled || indexPath.getName().equals(key));
		// Optimization: use current parent
		if (cachedParent != null && cachedParent.getPath().equals(parent)) {
			TreeNode7 node = cachedParent.findChild(name, key);
			if (node == null) {
				node = new TreeNode7(path, indexPath, name, key, cachedParent);
				cachedParent.addChild(node);
			}
			return node;
		}

		TreeNode7 node = getOrCreateNode(path, indexPath, root);
		// For the root path the node is the root, whose parent is null, so the next call takes the
		// slow path.
		cachedParent = node.getParent();
		return node;
	}

	/**
	 * Retrieve an existing node for the path, or create it.
	 */
	@NotNull
	public TreeNode7 find(@NotNull UnixPath path, @NotNull UnixPath indexPath) {
		TreeNode7 node = getOrCreateNode(path, indexPath, root);
		cachedParent = node.getParent();
		return node;
	}

	public void visitMatches(@NotNull String[] path, @NotNull String[] indexPath, MatchCollector collector) {
		if (path.length == 0) {
			// An empty path is the root itself, reported as an exact match.
			collector.addCandidate(root, true);
		} else {
			visitRecursive(path, indexPath, 0, root, collector, true);
		}
	}

	public void resolve() {
		root.resolve();
	}

	public void visitAll(NodeVisitor3 visitor) {
		visitTree(root, visitor);
	}

	/**
	 * At each depth the key selects children. If exactly one node sits under the key it is
	 * followed, staying strict only if its name also matches. If several share it, each is visited
	 * and only the one matching by name stays strict. For example, with keys "b" holding "b" and
	 * "B", the name "B" visits both, and only "B" is strict.
	 */
	private void visitRecursive(@NotNull String[] name, @NotNull String[] indexPath, int depth, TreeNode7 node, MatchCollector collector, boolean strict) {
		if (depth == name.length) {
			collector.addCandidate(node, strict);
			return;
		}
		String key;
		TreeNode7 child = node.findChild(name[depth], indexPath[depth]);
		key = indexPath[depth];
		TreeNode7 exTree = node.findByKey(key);
		if (exTree != null) {
			if (child != null) {
				// A unique node under the key that also matches by name must be the same object
				// that findChild returned.
				Assertions.check(child == exTree);
				depth++;
				visitRecursive(name, indexPath, depth, child, collector, strict);
			} else {
				depth++;
				// Same key but a different name: the walk continues, but any candidate found below
				// is no longer exact.
				visitRecursive(name, indexPath, depth, exTree, collector, false);
			}
		} else {
			depth++;
			List<TreeNode7> nodes = node.getChildrenByKey(key);
			for (TreeNode7 treeNode : nodes) {
				boolean isStrict = strict && treeNode == child;
				visitRecursive(name, indexPath, depth, treeNode, collector, isStrict);
			}
		}
	}

	private void visitTree(TreeNode7 node, NodeVisitor3 visitor) {
		visitor.process(node);

		// Before resolve this array is empty, so visiting an unresolved tree reports only the
		// root.
		TreeNode7[] children = node.getChildren();
		for (TreeNode7 child : children) {
			visitTree(child, visitor);
		}
	}

	@NotNull
	private static TreeNode7 getOrCreateNode(@NotNull UnixPath path, @NotNull UnixPath indexPath, @NotNull TreeNode7 parent) {
		if (path.isRoot()) {
			return parent;
		}

		TreeNode7 node;

		// Make sure the parent node exists first.
		TreeNode7 p = getOrCreateNode(path.requireParent(), indexPath.requireParent(), parent);
		node = p.findChild(path.getName(), indexPath.getName());

		if (node == null) {
			node = new TreeNode7(path, indexPath, path.getName(), indexPath.getName(), p);
			p.addChild(node);
		}
		return node;
	}
}
