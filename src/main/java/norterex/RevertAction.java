/*
 * Reverts a list of view elements in a repository. revert maps each element to a commit through
 * toCommit and drops nulls. It stops early if a dirty repository is blocked by the precheck or if
 * no commit remains. If GitFlowConfig.isOffBranch holds, a two-button prompt offers a revert with
 * or without a commit; otherwise a confirmation dialog reverts without committing. doRevert queues
 * a RevertCommand on the task queue of the services.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class RevertAction<T> {
	@Nullable
	protected abstract TextSource2 toCommit(T element);

	private final ViewActionContext services;

	private final BranchCallback commitMonitor;

	protected RevertAction(ViewActionContext owner,
						   BranchCallback commitMonitor) {
		services = owner;
		this.commitMonitor = commitMonitor;
	}

	public void revert(GitRepoSnapshot repository,
							List elements) {

		// The precheck runs only for dirty repositories; a blocked result aborts before any dialog
		// appears.
		if (repository.isDirty()) {
			if (OperationPrecheck.isBlocked(repository, RevertTexts.rawName(), true, false, commitMonitor, services)) {
				return;
			}
		}

		List commits = new ArrayList(elements.size());
		for (Object element : elements) {
			TextSource2 commit = toCommit((T) element);
			if (commit == null) {
				continue;
			}
			commits.add(commit);
		}

		// If every element maps to null, no dialog is shown.
		if (commits.isEmpty()) {
			return;
		}

		final DialogParent owner = services.getDialogParent();

		String title = "Revert";
		// One commit reads "commit"; two or more read "commits".
		String qmark = commits.size() == 1 ? "commit" : "commits";
		String message = "Do you want to revert the selected " + qmark + "?";
		String description = "This will undo the changes introduced with the selected " + qmark + ".";
		String confirm = "Revert";

		if (!GitFlowConfig.isOffBranch(repository)) {
			CheckboxDialog question = new CheckboxDialog(title, message, description, confirm, false, null, owner);
			question.show(new RevertConfirmAction(this, repository, commits));
		} else {
			String mod = "Revert & Commit";
			TwoButtonDialog question = new TwoButtonDialog(title, message, description, mod, confirm, true, false, owner);
			question.show(new RevertCommitAction(this, repository, commits));
		}
	}

	final void doRevert(GitRepoSnapshot repository,
						List commits,
						boolean commitChanges) {
		RevertCommand command = new RevertCommand(repository, commits, commitChanges, commitMonitor, services.getSuppressionStore());
		services.getTaskQueue().execute(command, new BaseOutputSource("Revert"));
	}

}
