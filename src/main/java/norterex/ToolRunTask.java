/*
 * Runs the external tool once the single-commit dialog is confirmed, using the parent task's tool,
 * repository directory and origin URL.
 */
package norterex;

import java.util.Collections;

class ToolRunTask extends ConfirmOrDeclineAction {
	final SelectToolCommitDialog dialog;
	final MultiItemActionTask task;

	ToolRunTask(MultiItemActionTask parent, SelectToolCommitDialog dialog) {
		this.task = parent;
		this.dialog = dialog;
	}

	@Override
	protected void onConfirmed() {
		ToolInvocation runner = ToolInvocation.create(this.task.target,
				this.task.builder.repo.getCommandHost(), this.task.builder.options,
				this.task.builder.repo.getDialogParent());

		// getSelection throws unless the dialog was confirmed with a selection; no destination
		// commit is passed.
		runner.initialize(null, null, Collections.emptyList(), this.dialog.getSelection(), null,
				this.task.request.getDirectory(),
				RepositoryTask.findOriginUrl(this.task.request));
		runner.run();
	}
}
