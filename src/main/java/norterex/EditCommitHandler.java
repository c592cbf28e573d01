/*
 * Specialises the edit-commit-message command for CommitRow selections. startEdit casts the
 * selected commit to CommitRow and hands it to newHook. newHook builds a CherryPickTask2 on the
 * row's repository and revision, carrying the new message, the callback and the runnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditCommitHandler extends EditCommitMessageCommand {
	final EditCommitMessageAction owner;

	EditCommitHandler(EditCommitMessageAction guardedRef,
	                  CommandContext2 fileManager, CommandCallback3 cd, CommitMessageEditorLauncher editCommitMessage, WindowStateProvider windowAccess) {
		super(fileManager, cd, editCommitMessage, windowAccess);
		this.owner = guardedRef;
	}

	protected CommandSource newHook(@NotNull CommitRow selected, @NotNull String message, @Nullable String description, @NotNull CommandCallback3 selection, @NotNull Runnable repositoryAccess) {
		// Only a null description is accepted here; the task built below takes just the message.
		Assertions.check(description == null);
		return new CherryPickTask2(selected.getBranch(), selected.getCommitRef(), message, selection, repositoryAccess);
	}

	@Override
	protected CommandSource startEdit(@NotNull CommitInfo4 selected, @NotNull String message, @Nullable String description, @NotNull CommandCallback3 selection, @NotNull Runnable repositoryAccess) {
		// Any CommitInfo4 that is not a CommitRow fails this cast with ClassCastException.
		return newHook((CommitRow) selected, message, description, selection, repositoryAccess);
	}
}
