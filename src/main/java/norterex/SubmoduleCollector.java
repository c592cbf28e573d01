/*
 * Collects the nearest submodule paths below a root node into the caller's list for RepoModel's
 * breadth-first scan. visit passes through the root and unmodified nodes but records a modified
 * node's path and stops there. afterVisit adds each item that has a submodule status and no child
 * node of the same name.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SubmoduleCollector implements NodeVisitor {
	final ModelNode2 root;
	final List collected;

	SubmoduleCollector(ModelNode2 root, List collected) {
		this.root = root;
		this.collected = collected;
	}

	@Override
	public VisitResult visit(@NotNull NodeCollection collection) {
		ModelNode2 node = collection.getOwner();
		if (node == this.root) {
			return VisitResult.RECURSE;
		} else if (node.isModified()) {
			this.collected.add(node.getPath());
			return VisitResult.SKIP;
		} else {
			return VisitResult.RECURSE;
		}
	}

	@Override
	public void afterVisit(@NotNull NodeCollection collection) {
		Iterator iterator = collection.getSortedItems().iterator();

		while (iterator.hasNext()) {
			StatusEntryNode item = (StatusEntryNode) iterator.next();
			if (item.getDetail() != null && collection.getItemByKey(item.getName()) == null) {
				this.collected.add(item.getModelPath());
			}
		}

	}
}
