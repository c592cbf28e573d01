/*
 * Runs the push chosen in a PushDialog once the user confirms it, pushing the stored item set
 * through the settings of the handler's view context.
 */
package norterex;

import java.util.Set;

class PushAllTask extends ConfirmedAction
{
	protected void onConfirmed()
	{
		final PushTarget pushType = dialog.getPushType();
		final RefName pushTarget = dialog.getPushTarget();
		final RemoteBranch selection = dialog.getSelection();
		final boolean forced = dialog.isForced();
		// pushType and pushTarget are null when "All local branches" was chosen, and PushOperation
		// receives them unchanged.
		outer.outer.viewContext.getSettings().execute(new PushOperation(selectedItems, selection.getName(), pushType, pushTarget, forced), new BaseOutputSource("Push"));
	}

	PushAllTask(final PushExecutor outer, final PushDialog dialog, final Set selection3)
	{
		super();
		this.outer = outer;
		this.dialog = dialog;
		this.selectedItems = selection3;
	}

	final PushDialog dialog;
	final Set selectedItems;
	final PushExecutor outer;
}
