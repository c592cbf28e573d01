/*
 * Base for node actions that work on a single change entry. performOn calls process, which takes
 * the target from findSingleTarget through checkNotNull and passes it, together with the node, to
 * the subclass's applyTo. countFor reports countSelection, which is 1 unless a subclass overrides
 * it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.NullChecks.checkNotNull;

abstract class SingleNodeOperation extends ProjectActionBase {

	protected SingleNodeOperation(@NotNull RepositoryNode selectable) {
		super(selectable);
	}

	protected abstract void applyTo(@NotNull ChangeEntry3 target, RepositoryNode container);


	protected final void process(@NotNull RepositoryNode selectable) {
		// process assumes findSingleTarget finds a target, and its result goes straight to
		// checkNotNull.
		ChangeEntry3 target = checkNotNull(findSingleTarget(selectable));
		applyTo(target, selectable);
	}


	protected int countSelection(@NotNull RepositoryNode selectable) {
		return 1;
	}


	@Override
	protected int countFor(@NotNull Object selectable) {
		return countSelection((RepositoryNode)selectable);
	}


	/**
	 * Returns null unless exactly one entry is given and the chosen FILE entry is a commit's on both
	 * sides; a missing other side counts as a commit's.
	 */
	@Nullable
	protected ChangeEntry3 findSingleTarget(@NotNull RepositoryNode selectable) {
		List<ChangeEntry3> targets = selectable.getEntries();
		// For example, a node with two entries, or with none, gives null here.
		if (targets.size() != 1) {
			return null;
		}

		ChangeEntry3 target = targets.get(0);
		// A single entry that is not FILE is swapped for the node's own change entry. If that
		// entry is null or not FILE, the method gives null.
		if (target.getSource() != EntryKind.FILE) {
			target = selectable.getChangeEntry();
		}

		if (target != null && target.getSource() == EntryKind.FILE) {
			if (!(target.getKind() instanceof CommitRevisionTarget)) {
				return null;
			}
			RevisionTarget otherKind = target.getOtherKind();
			if (otherKind == null) {
				return target;
			}
			if (!(otherKind instanceof CommitRevisionTarget)) {
				return null;
			}
			return target;
		}
		return null;
	}


	@Override
	protected void performOn(@NotNull final Object selectable) {
		process((RepositoryNode)selectable);
	}
}
