/*
 * Bisect action that is offered when the current bisect state allows marking good, and then calls
 * BisectHelper.markGood with a null commit argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BadMarkAction extends BisectMarkAction {
	
	BadMarkAction(RepoView request, ViewActionContext context) {
		super(request, context);
	}
	
	@Override
	protected boolean isMarkable(BisectState state) {
		// Narrows the base rule, which already requires a non-null state, by adding canMarkGood
		// with a null argument.
		return state.canMarkGood(null);
	}
	
	@Override
	protected void applyMark(GitRepoSnapshot repository, ViewActionContext context) {
		BisectHelper.markGood(null, repository, context);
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
