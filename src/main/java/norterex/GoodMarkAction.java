/*
 * Bisect action that is offered when the head is bisecting, and then starts bisect for the head
 * snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class GoodMarkAction extends BisectMarkAction {
	
	GoodMarkAction(RepoView request, ViewActionContext context) {
		super(request, context);
	}
	
	@Override
	protected boolean isApplicable(@NotNull RepoView request) {
		if (request == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			return BisectHelper.isBisecting(request.getHead());
		}
	}
	
	@Override
	protected void applyMark(GitRepoSnapshot repository, ViewActionContext context) {
		// Starts bisect with the head snapshot and the context stored by the base class.
		BisectHelper.startBisect(repository, context);
	}
	
	@Override
	protected boolean isApplicableTo(@NotNull Object selectable) {
		if (selectable == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
		} else {
			return this.isApplicable((RepoView) selectable);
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
