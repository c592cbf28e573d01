/*
 * The confirm handler for CherryPickDialog. On confirm, it reads the chosen revision and has the
 * action context's settings execute a CherryPickOperation for the repository node, with output
 * labelled Cherry-Pick.
 */
package norterex;

class CherryPickPerformer extends ConfirmOrDeclineAction {

	final CherryPickDialog dialog;
	final HgRepositoryNode repositoryNode;
	final MercurialCherryPickAction action;

	CherryPickPerformer(MercurialCherryPickAction action, CherryPickDialog dialog, HgRepositoryNode repositoryNode) {
		this.action = action;
		this.dialog = dialog;
		this.repositoryNode = repositoryNode;
	}

	@Override
	protected void onConfirmed() {
		// getRevision throws IllegalStateException if the dialog has not been affirmed.
		TextSource2 revision = dialog.getRevision();
		action.context.getSettings().execute(new CherryPickOperation(repositoryNode, revision), new BaseOutputSource("Cherry-Pick"));
	}
}
