package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies commit text of the selection to the clipboard; forceUpdate is the only difference between
 * the two factory methods.
 */
public final class ReferenceAction extends AbstractRepoTask {
	private final boolean forceUpdate;

	public static UiAction createForced(@NotNull ActionRequest request, @NotNull ActionContext2 context) {
		return new ReferenceAction(request, true, context);
	}

	public static UiAction create(@NotNull ActionRequest request, @NotNull ActionContext2 context) {
		return new ReferenceAction(request, false, context);
	}

	private ReferenceAction(@NotNull ActionRequest request, boolean forceUpdate, @NotNull ActionContext2 context) {
		super(request, context);
		this.forceUpdate = forceUpdate;
		finishSetup();
	}

	/**
	 * Enabled at creation, before any selection is checked.
	 */
	@Override
	protected boolean isEnabledByDefault() {
		return true;
	}

	protected boolean canCopy(@NotNull ActionRequest request) {
		return CommitTextUtil.hasEntries(request.getSelection());
	}

	protected void copyCommitText(@NotNull ActionRequest request) {
		// forceUpdate is passed as the second argument to copyToClipboard.
		CommitTextUtil.copyToClipboard(request.getSelection(), forceUpdate, context.getDisplay());
	}

	@Override
	protected boolean acceptsSelection(@NotNull Selectable target) {
		return canCopy((ActionRequest) target);
	}

	@Override
	protected void performOn(@NotNull Object ctx) {
		copyCommitText((ActionRequest) ctx);
	}
}
