/*
 * Context action that is enabled while the selection view is open and refreshes the view when
 * performed. A ToggleStateListener on the view's frame manager re-evaluates enablement as frames
 * are added or removed, and it is attached before register().
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ToggleAction2
	extends ContextAction
{
	private final SelectionView selectionView;

	public ToggleAction2(
		final @NotNull RepositoryStateTracker tracker,
		final @NotNull SelectionView selectionView)
	{
		super(tracker);
		this.selectionView = selectionView;

		selectionView.getFrameManager().addFrameListener(new ToggleStateListener(this, selectionView));

		register();
	}

	protected boolean isEnabledFor(final @NotNull RepositoryStateTracker context)
	{
		// Enablement is whatever isOpen returns.
		return selectionView.isOpen();
	}

	/**
	 * The tracker argument is unused; only the view is refreshed.
	 */
	protected void toggle(final @NotNull RepositoryStateTracker context)
	{
		selectionView.refresh();
	}

	@Override
	protected void performOn(final @NotNull Object object)
	{
		toggle((RepositoryStateTracker) object);
	}

	@Override
	protected boolean isApplicableTo(final @NotNull Object object)
	{
		return isEnabledFor((RepositoryStateTracker) object);
	}
}
