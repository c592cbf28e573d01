/*
 * Offers an action on the stash view's file list that passes a single selected file to a selection
 * callback. The action is applicable when getSingle returns an item without a detail and the
 * selection has an index state in allowedKinds. It is enabled unless every item is marked. The
 * static helpers let other code run the same checks and action on any FileSelection.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class BlameLineFilter extends AbstractRepoTask
{

	private final SelectionCallback sink;

	public BlameLineFilter(@NotNull StashViewModel model, @NotNull SelectionCallback sink, @NotNull ViewActionContext context)
	{
		super(model, context);

		this.sink = sink;

		// register() runs after sink is assigned, so the action is hooked up only once fully
		// initialised.
		register();
	}

	@Override
	protected boolean isApplicableTo(@NotNull StashViewModel model)
	{
		return BlameLineFilter.isEligible(model.getStashList());
	}

	@Override
	protected boolean computeApplicable(@NotNull StashViewModel model)
	{
		return BlameLineFilter.isActive(model.getStashList());
	}

	@Override
	protected void performOn(@NotNull StashViewModel model)
	{
		BlameLineFilter.addResult(model.getStashList(), this.sink, this.context);
	}

	/**
	 * Index states for which the action applies; any other state, such as an added file, makes
	 * isEligible false.
	 */
	public static final Set allowedKinds = IndexStatusType.setOf(IndexStatusType.CONFLICTED,
			IndexStatusType.MODIFIED,
			IndexStatusType.REMOVED,
			IndexStatusType.UNCHANGED);

	public static boolean isEligible(@NotNull FileSelection selection)
	{
		ItemDetail detail = selection.getSingle();
		return detail != null && detail.getDetail() == null && selection.hasAnyIndexStateIn(BlameLineFilter.allowedKinds);
	}

	public static void addResult(FileSelection selection, SelectionCallback callback, ViewActionContext context)
	{
		Changeset changes = Assertions.checkNotNull(selection.getSingleFile());
		// No extra argument is given; the callback gets the task queue and EDT holder of the view
		// context.
		callback.onSelect(changes, null, context.getTaskQueue(), context.getEdtHolder());
	}

	public static boolean isActive(FileSelection selection)
	{
		return !selection.isAllMarked();
	}
}
