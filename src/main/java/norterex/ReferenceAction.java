/*
 * Copies text of the commits in the current view state to the clipboard, in a normal or a forced
 * variant chosen by the factory method. The action is offered only when CommitTextUtil finds
 * entries to copy.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ReferenceAction extends AbstractRepoTask {
	/**
	 * Set once by createForced or create and passed on to CommitTextUtil.copyToClipboard.
	 */
	private final boolean forceUpdate;

	public static UiAction createForced(@NotNull StashViewModel request, @NotNull ViewActionContext context) {
		return new ReferenceAction(request, true, context);
	}

	public static UiAction create(@NotNull StashViewModel request, @NotNull ViewActionContext context) {
		return new ReferenceAction(request, false, context);
	}

	private ReferenceAction(@NotNull StashViewModel request, boolean forceUpdate, @NotNull ViewActionContext context) {
		super(request, context);
		this.forceUpdate = forceUpdate;
		register();
	}

	@Override
	protected boolean allowsToggle() {
		return true;
	}

	protected boolean canCopy(@NotNull StashViewModel request) {
		return CommitTextUtil.hasEntries(request.getExtraState());
	}

	protected void copyCommitText(@NotNull StashViewModel request) {
		CommitTextUtil.copyToClipboard(request.getExtraState(), forceUpdate, context.getDisplay());
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel target) {
		return canCopy(target);
	}

	@Override
	protected void performOn(@NotNull StashViewModel ctx) {
		copyCommitText(ctx);
	}
}
