/*
 * Bisect action that is offered when the current bisect state allows marking bad, and then marks
 * bad with a null commit argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SkipMarkAction extends BisectMarkAction {
	
	SkipMarkAction(RepoView request, ViewActionContext context) {
		super(request, context);
	}
	
	@Override
	protected boolean isMarkable(BisectState state) {
		// Adds canMarkBad with a null argument to the base rule that the head must have a bisect
		// state.
		return state.canMarkBad(null);
	}
	
	@Override
	protected void applyMark(GitRepoSnapshot repository, ViewActionContext context) {
		BisectHelper.markBad(null, repository, context);
	}
	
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
