/*
 * Drives a cherry-pick of selected items through a chain of checks and dialogs. Bare repositories
 * first pass an operation precheck. The selection is then validated, unpushed commits may need an
 * extra confirmation, and a merge confirmation follows. After the options dialog, a
 * CherryPickCommitsTask is queued. Subclasses map items to revision ids and commits. Because the
 * dialogs are asynchronous, control resumes through callbacks: ResumeCherryPickTask re-enters at
 * runCherryPick, and the options dialog calls executeCherryPick.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract public class CherryPicker {

	private final BranchCallback callback;
	private final String branchName;

	final ViewActionContext context;

	/**
	 * The result is tested with BranchTrackingState.isNonNegativeNumber; any item failing that
	 * test triggers the unpushed-commits question.
	 */
	@Nullable
	protected abstract String getRevisionId(@NotNull Object item);

	/**
	 * May return null: for a single item this aborts the cherry-pick, while for several items the
	 * null is added to the list as is.
	 */
	@Nullable
	protected abstract TextSource2 toCommit(@NotNull Object item);

    protected CherryPicker(BranchCallback callback, @Nullable String branchName, ViewActionContext context) {
        this.callback = callback;
        this.branchName = branchName;
        this.context = context;
    }

	public void cherryPick(GitRepoSnapshot repo, List items, @Nullable FlagOptions o) {
		// Only bare repositories go through the precheck, and a blocked precheck stops the
		// operation here.
		if (repo.isBare()) {
			if (OperationPrecheck.isBlocked(repo, CherryPickTexts.rawName(), false, true, callback, context)) {
				return;
			}
		}

		try {
			// If validation fails, the error is shown asynchronously and nothing else happens.
			CommitSelectionChecks.checkCherryPickable(items);
		} catch (ValidationException2 e) {
			Dialogs.showErrorAsync(CherryPickTexts.rawName(),
				"Cherry-pick is not possible.", e.getMessage(), false, context.getDialogParent());
			return;
		}

		// ask
		if (o != null) {
			for (Object item : items) {
				if (!BranchTrackingState.isNonNegativeNumber(getRevisionId(item))) {
					CheckboxDialog checkbox = new CheckboxDialog(
						CherryPickTexts.rawName(),
						"Do you want to cherry-pick unpushed commits?",
						PushTexts.getUnpushedCommitsMessage(),
						CherryPickTexts.menuName(),
						false, null, context.getDialogParent());
					checkbox.show(new ResumeCherryPickTask(this, items, repo, o));
					return;
				}
			}
		}

		runCherryPick(items, repo, o);
	}

	void runCherryPick(List items, GitRepoSnapshot repo, @Nullable FlagOptions o) {
		// doCherryPick runs only after MergeSupport.confirmMerge accepts, with the same options
		// passed along.
		MergeSupport.confirmMerge("Cherry-Pick", o, context.getDialogParent(), () -> doCherryPick(items, repo));
	}

	private void doCherryPick(List items, final GitRepoSnapshot repo) {
		if (items.isEmpty()) {
			return;
		}
		if (items.size() > 1) {
			List list = new ArrayList();
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				Object item = iterator.next();
				// Inserting at index 0 reverses the order, so items [A, B, C] become the list [C,
				// B, A].
				list.add(0, toCommit(item));
			}
			String message = "This will cherry-pick the selected commits into the Working Tree.";
			// The list is built before the dialog opens; the task is queued only if the dialog
			// closes with an affirmative button.
			showCherryPickDialog(message, repo, (commit, append) -> {
				CherryPicker.this.executeCherryPick(repo, list, null, commit, append);
			});
		} else {
			TextSource2 revision = toCommit(items.get(0));
			if (revision == null) {
				return;
			}
			String message = "This will cherry-pick the selected commit into the Working Tree.";

			showCherryPickDialog(message, repo, (commit, append) -> {
				CherryPicker.this.executeCherryPick(repo, Collections.singletonList(revision), null, commit, append);
			});
		}
	}

	private void showCherryPickDialog(String s, GitRepoSnapshot repo, final CherryPickCallback pickCallback) {
		String title = "Do you want to cherry-pick?";

		DialogParent owner = context.getDialogParent();
		// The commit button is offered only when GitFlowConfig.isOffBranch(repo) returns true.
		boolean allowCherryPickCommit = GitFlowConfig.isOffBranch(repo);
		new CherryPickConfirmDialog(this, IconLabel.QUESTION, CherryPickTexts.rawName(), "Do you want to cherry-pick?", s, owner, allowCherryPickCommit, pickCallback).show(OptionHandler.DUMMY);
	}

	private void executeCherryPick(GitRepoSnapshot repo, List list, @Nullable Integer parentIndex, boolean commit, boolean appendTransferedInfo) {
		BaseOutputSource source = new BaseOutputSource(CherryPickTexts.name());
		// When a branch name is known, the output is routed through a merge-pattern result handler
		// for that branch.
		if (this.branchName != null) {
			source.setResultHandler(OutputPatterns.forMerge(this.branchName, this.context.getSuppressionStore()));
		}

		CherryPickCommitsTask action = new CherryPickCommitsTask(repo, list, commit, appendTransferedInfo, null, null, this.callback, this.context.getSuppressionStore(), this.context.getDialogParent());
		this.context.getTaskQueue().execute(action, source);
	}
}
