/*
 * Runs the external tool once the two-commit dialog is confirmed, building a fresh invocation from
 * the parent task's tool, repository directory and origin URL.
 */
package norterex;

import java.util.Collections;

class PairRunTask extends ConfirmOrDeclineAction {
	final SelectCommitsDialog dialog;
	final PairActionTask task;

	PairRunTask(PairActionTask parent, SelectCommitsDialog dialog) {
		this.task = parent;
		this.dialog = dialog;
	}

	@Override
	protected void onConfirmed() {
		ToolInvocation runner = ToolInvocation.create(this.task.target,
				this.task.builder.repo.getCommandHost(), this.task.builder.options,
				this.task.builder.repo.getDialogParent());

		// The dialog getters throw unless onAffirmation stored both selections, so this must run
		// only after confirmation.
		runner.initialize(null, null, Collections.emptyList(), this.dialog.getFromItem(), this.dialog.getToItem(),
				this.task.request.getDirectory(),
				RepositoryTask.findOriginUrl(this.task.request));
		runner.run();
	}
}
