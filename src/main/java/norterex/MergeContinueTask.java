/*
 * The confirm handler for MergeDialog. On confirm, it reads the force-merge choice and the other
 * head from the dialog, then executes a MergeOperation for the repository node through the
 * action's context settings.
 */
package norterex;

class MergeContinueTask extends ConfirmOrDeclineAction {

	final MergeDialog mergeDialog;
	final HgRepositoryNode repositoryNode;
	final MergeContinueAction action;

	MergeContinueTask(MergeContinueAction action, MergeDialog dialog, HgRepositoryNode repositoryNode) {
		this.action = action;
		mergeDialog = dialog;
		this.repositoryNode = repositoryNode;
	}

	@Override
	protected void onConfirmed() {
		// Both values are read only after the user has confirmed, so they reflect the final state
		// of the dialog.
		boolean force = mergeDialog.isForceMerge();
		TextSource2 other = mergeDialog.getOtherHead();
		action.context.getSettings().execute(new MergeOperation(repositoryNode, other, force), new BaseOutputSource("Merge"));
	}
}
