/*
 * Prunes one repository's part of the model tree after a scan, then recomputes each node's reach
 * and flagged summary. RepoModel.markRefreshed runs it from the scanned node with that node's
 * context, the ScanState and the current refresh counter as depth. visit decides per collection
 * whether to descend. It drops children and items whose sort order differs from depth inside the
 * scanned area, and it removes modified children with no matching changed item. afterVisit folds
 * what remains into direct, indirect and flagged values for RepoModel.updateFlags.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class RefreshVisitor implements NodeVisitor {
	final ModelNode2 node;
	final NodeContext context;
	final ScanState scanState;
	final int depth;

	RefreshVisitor(ModelNode2 node, NodeContext context, ScanState scanState, int depth) {
		this.node = node;
		this.context = context;
		this.scanState = scanState;
		this.depth = depth;
	}

	@Override
	public VisitResult visit(@NotNull NodeCollection collection) {
		ModelNode2 collectionNode = collection.getOwner();
		// Only the start node may be modified and still be entered; any other modified owner is
		// skipped with its subtree.
		if (collectionNode != this.node && collectionNode.isModified()) {
			return VisitResult.SKIP;
		} else {
			ProjectNodeImpl node2 = (ProjectNodeImpl) collectionNode.getState();
			// Every collection entered must belong to the same NodeContext as the start node.
			Assertions.check(node2.getNodeContext() == this.context);
			UnixPath pathC = node2.getModelPath();
			// Paths that are neither scanned nor a parent of a scanned path keep their contents
			// unchanged.
			if (!this.scanState.isScanned(pathC) && !this.scanState.isParent(pathC)) {
				return VisitResult.SKIP;
			} else if (node2.getFileStatus() == FileStatus6.IGNORED) {
				collection.clearAll();
				collection.clearItems();
				return VisitResult.JUST_POST_VISIT;
			} else {
				HashMap mapped = null;
				Iterator iterator = collection.getMapValues().iterator();

				while (iterator.hasNext()) {
					ModelNode2 child = (ModelNode2) iterator.next();
					// A child without state cannot be handled. The message lists the start node,
					// the context, the child, then each ancestor path with its context, and
					// finally the scan state.
					if (!child.hasState()) {
						StringBuilder sb = new StringBuilder();
						sb.append(this.node.getPath()).append("\n");
						sb.append(this.context).append("\n");
						sb.append(child.getPath()).append("\n");

						for (ModelNode2 x = child; x != null; x = x.getParent()) {
							ManagedRepository state = x.hasState() ? x.getState() : null;
							sb.append(x.getPath()).append(": ").append(String.valueOf(state != null ? state.getNodeContext() : null)).append("\n");
						}

						sb.append(this.scanState);
						throw new RegistrationException(sb.toString());
					}

					ProjectNodeImpl crsource = (ProjectNodeImpl) child.getState();
					if (!child.isModified()) {
						Assertions.check(crsource.getNodeContext() == this.context);
						// An unmodified child from an older counter, meaning its sort order is not
						// depth, is removed when its path was scanned.
						if (crsource.getSortOrder() != this.depth && this.scanState.isScanned(crsource.getModelPath())) {
							collection.removeItem(child);
						}
					} else {
						// The map of modified children is created lazily, so collections without
						// any allocate nothing.
						if (mapped == null) {
							mapped = new HashMap();
						}

						mapped.put(child.getState().getName(), child);
					}
				}

				iterator = collection.getSortedItems().iterator();

				// Walks the items and removes stale ones in covered paths. When mapped exists, a
				// modified child whose same-named item still needsRefresh is dropped from mapped
				// and so kept. Once the items run out, every child left in mapped is removed and
				// the visitor recurses.
				while (true) {
					while (true) {
						StatusEntryNode branch;
						do {
							if (!iterator.hasNext()) {
								if (mapped != null) {
									iterator = mapped.keySet().iterator();

									while (iterator.hasNext()) {
										String key = (String) iterator.next();
										collection.removeItem((ModelNode2) mapped.get(key));
									}
								}

								return VisitResult.RECURSE;
							}

							branch = (StatusEntryNode) iterator.next();
							Assertions.check(branch.getNodeContext() == this.context);
							if (branch.getSortOrder() != this.depth && this.scanState.isCovered(branch.getModelPath())) {
								collection.removeEntry(branch);
							}
						} while (mapped == null);

						String treeName = branch.getName();
						ModelNode2 modelNode = (ModelNode2) mapped.get(treeName);
						if (modelNode != null && RepoModel.needsRefresh(branch)) {
							mapped.remove(treeName);
						}
					}
				}
			}
		}
	}

	@Override
	public void afterVisit(@NotNull NodeCollection collection) {
		ReachKind direct = ReachKind.NONE;
		ReachKind indirect = ReachKind.NONE;
		boolean flagged = false;

		ModelNode2 info;
		ProjectNodeImpl info2;
		// Any unmodified child that is already flagged sets flagged; a modified child adds its
		// reach but not its flag.
		for (Iterator childIterator = collection.getMapValues().iterator(); childIterator.hasNext(); flagged |= !info.isModified() && info2.isFlagged()) {
			info = (ModelNode2) childIterator.next();
			info2 = (ProjectNodeImpl) info.getState();
			direct = ReachKind.combine(direct, info2.getDirectState());
			indirect = ReachKind.combine(indirect, info2.getIndirectState());
		}

		ProjectFlagged info3;
		// Any item whose index status is CONFLICTED also sets flagged.
		for (Iterator itemIterator = collection.getSortedItems().iterator(); itemIterator.hasNext(); flagged |= info3.getKey() == IndexStatusType.CONFLICTED) {
			info3 = (ProjectFlagged) itemIterator.next();
			direct = RepoModel.isSyncable(info3) ? ReachKind.DIRECT : direct;
			indirect = RepoModel.isStatusVisible(info3) ? ReachKind.DIRECT : indirect;
		}

		RepoModel.updateFlags(collection.getOwner(), direct, indirect, flagged, this.depth);
	}
}
