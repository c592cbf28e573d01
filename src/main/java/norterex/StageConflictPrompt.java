/*
 * Asks whether to stage a conflicted file and acts on the answer. run builds the button list and
 * records which index means remove and which means stage, leaving the choice to a
 * StageOptionHandler; setup offers a single stage confirmation after an external solver starts.
 * Staging itself goes through stageFile, which runs a StageOperation for the changeset on the
 * command host.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class StageConflictPrompt implements ConflictTaskRunner {

	final Changeset repository;
	final CommandHost stageHandler;


	public StageConflictPrompt (final @NotNull Changeset repository, final @NotNull CommandHost stageHandler) {

		this.repository = repository;
		this.stageHandler = stageHandler;
	}

	@Override
	public void run (final boolean file, final @NotNull Runnable continuation, final @NotNull DialogParent parent) {

		final List buttonTitles = new ArrayList();
		final String title;
		final int removeIndex;

		if (file) {
			removeIndex = buttonTitles.size();
			buttonTitles.add("Remove");
			buttonTitles.add("Stage Empty");
			title = "Do you want to stage the file for removal now?";
		}
		else {
			removeIndex = -1;
			buttonTitles.add("Stage");
			title = "Do you want to stage the file for commit now?";
		}

		// Worked indices: for a file the buttons are Remove(0), Stage Empty(1) and Don't Stage(2),
		// so stageIndex is 1; otherwise they are Stage(0) and Don't Stage(1), with stageIndex 0
		// and removeIndex -1, which no accepted index matches.
		final int stageIndex = buttonTitles.size() - 1;
		buttonTitles.add("Don't Stage");

		OptionsDialog.create(
				"Stage for Commit",
				title,
				"Staging is necessary to resolve the file's conflict status.",
				buttonTitles,
				0,
				parent
		).show(new StageOptionHandler(this, removeIndex, stageIndex, continuation));

	}


	@Override
	public void setup (final @NotNull DialogParent parent) {

		new CheckboxDialog(
				"External Conflict Solver",
				"Do you want to stage the file for commit now?",
				"The external conflict solver has been started. After you have resolved the conflict, you may stage the file now to mark the conflict as resolved.",
				"Stage",
				false,
				null,
				parent
		).showAndRunOnConfirm(new ExternalSolverStageAction(this));
	}


	final void stageFile () {

		stageHandler.execute(new StageOperation(Collections.singletonList(repository)), new BaseOutputSource("Stage"));
	}
}
