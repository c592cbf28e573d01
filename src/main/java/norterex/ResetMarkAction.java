/*
 * Bisect action that resets the bisect session for the head snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetMarkAction extends BisectMarkAction {
	
	ResetMarkAction(RepoView request, ViewActionContext context) {
		super(request, context);
	}
	
	@Override
	protected void applyMark(GitRepoSnapshot repository, ViewActionContext context) {
		// Resets through BisectHelper with the head and the stored context.
		BisectHelper.resetBisect(repository, context);
	}
	
	/**
	 * isMarkable is not overridden, so this action is applicable whenever the head has a bisect
	 * state.
	 */
	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		if (selectable == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			return super.isApplicable((RepoView) selectable);
		}
	}
	
	@Override
	protected void performOn(@NotNull Object item) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			super.applyTo((RepoView) item);
		}
	}
}
