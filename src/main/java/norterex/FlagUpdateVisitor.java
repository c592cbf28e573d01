/*
 * Recomputes the reach summary of one model node from its contents; RepoModel.markRefreshed runs
 * it on each ancestor after a subtree refresh. visit returns JUST_POST_VISIT for every collection,
 * so the work happens in afterVisit. There, the direct and indirect states of child nodes are
 * folded with ReachKind.combine, and the status items raise either value to DIRECT when
 * RepoModel.isSyncable or isStatusVisible accepts them.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class FlagUpdateVisitor implements NodeVisitor {
	final int depth;

	FlagUpdateVisitor(int depth) {
		this.depth = depth;
	}

	@Override
	public VisitResult visit(@NotNull NodeCollection collection) {
		return VisitResult.JUST_POST_VISIT;
	}

	@Override
	public void afterVisit(@NotNull NodeCollection collection) {
		ReachKind direct = ReachKind.NONE;
		ReachKind indirect = ReachKind.NONE;

		ModelNode2 info;
		ProjectNodeImpl info2;
		for (Iterator childIterator = collection.getMapValues().iterator(); childIterator.hasNext(); indirect = ReachKind.combine(indirect, info2.getIndirectState())) {
			info = (ModelNode2) childIterator.next();
			info2 = (ProjectNodeImpl) info.getState();
			direct = ReachKind.combine(direct, info2.getDirectState());
		}

		ProjectFlagged info3;
		for (Iterator itemIterator = collection.getSortedItems().iterator(); itemIterator.hasNext(); indirect = RepoModel.isStatusVisible(info3) ? ReachKind.DIRECT : indirect) {
			info3 = (ProjectFlagged) itemIterator.next();
			direct = RepoModel.isSyncable(info3) ? ReachKind.DIRECT : direct;
		}

		// Flagged is passed back from the owner's current state, so only the two reach kinds can
		// change here.
		RepoModel.updateFlags(collection.getOwner(), direct, indirect, ((ProjectNodeImpl) collection.getOwner().getState()).isFlagged(), this.depth);
	}
}
