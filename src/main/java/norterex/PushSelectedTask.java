/*
 * Runs a single-ref push once the user confirms a PushBranchDialog, combining the dialog's remote
 * and force flag with the type and target that PushExecutor chose.
 */
package norterex;

import java.util.Set;

class PushSelectedTask extends ConfirmedAction
{
	protected void onConfirmed()
	{
		final RemoteBranch selection = dialog.getSelection();
		final boolean forced = dialog.isForced();
		// Unlike in PushAllTask, pushType and target come from the constructor, not from the
		// dialog.
		outer.outer.viewContext.getSettings().execute(new PushOperation(selectedItems, selection.getName(), pushType, target, forced), new BaseOutputSource("Push"));
	}

	PushSelectedTask(final PushExecutor outer, final PushBranchDialog dialog2, final Set selection2, final PushTarget pushType2, final MergeInfo target)
	{
		super();
		this.outer = outer;
		this.dialog = dialog2;
		this.selectedItems = selection2;
		this.pushType = pushType2;
		this.target = target;
	}

	final PushBranchDialog dialog;
	final Set selectedItems;
	final PushTarget pushType;
	final MergeInfo target;
	final PushExecutor outer;
}
