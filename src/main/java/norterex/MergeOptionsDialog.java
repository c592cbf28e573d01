/*
 * UI-thread result from MergeRunner that asks how to merge: fast-forward is listed first only when
 * it is possible, then merge commit and working tree, and the answer goes to MergeOptionListener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class MergeOptionsDialog implements EdtResult {
	final boolean fastForward;
	final MergeRunner operation;

	MergeOptionsDialog(MergeRunner operation, boolean fastForward) {
		this.operation = operation;
		this.fastForward = fastForward;
	}

	@Override
	public void runInEdt(@NotNull DialogParent parent) {
		List<String> options = new ArrayList();

		String message;
		int defaultOption;
		if (this.fastForward) {
			message = "Fast-forward merge means to just move the current branch (HEAD) forward to the selected commit. As an alternative you can create a merge commit or merge to the working tree. In the latter case you can review the changes and later create a merge or normal (squash) commit later.";
			options.add(MergeTexts.fastForwardName());
			// defaultOption is the index of the merge-commit entry, which MergeOptionListener uses
			// to split the choices: with fast-forward the list is fast-forward, commit, working
			// tree, and the index is 1, so choosing 2 gives fastForward=false and commit=false.
			defaultOption = 1;
		} else {
			message = "If there is no conflict, Git can automatically create a merge commit. Alternatively, you can opt to merge just into the working tree and create the merge or normal (squash) commit later.";
			defaultOption = 0;
		}

		options.add(MergeTexts.createMergeCommitName());
		options.add(MergeTexts.toWorkingTreeName());
		OptionsDialog.create(MergeTexts.rawName(), MergeTexts.mergeQuestion(this.operation.operationName), message, options, 0, parent).show(new MergeOptionListener(this, defaultOption));
	}
}
