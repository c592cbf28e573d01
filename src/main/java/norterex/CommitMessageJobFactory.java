/*
 * Adapts the commit message edit command so that each edit ends in a RewordCommitOperation for the
 * chosen commit. That operation gets the settings provider, dialog parent and success callback
 * held here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitMessageJobFactory extends EditCommitMessageCommand {

	final StashSettingsProvider uiContext;
	final DialogParent dialogParent;
	final RepositoryViewEditCommitMessageAction owner;

	CommitMessageJobFactory(RepositoryViewEditCommitMessageAction owner, CommandContext2 context, CommandCallback3 callback, CommitMessageEditorLauncher messageEditor,
	                                        WindowStateProvider windowStateCache, StashSettingsProvider uiContext, DialogParent reporter) {
		super(context, callback, messageEditor, windowStateCache);
		this.uiContext = uiContext;
		this.dialogParent = reporter;
		this.owner = owner;
	}

	/**
	 * Builds the job from the commit's own repository and commit ref, and passes the title on even
	 * when it is null.
	 */
	protected CommandSource createJob(@NotNull CommitEntry singleCommit, @NotNull String message, @Nullable String title, @NotNull CommandCallback3 callback, @NotNull Runnable onSuccess) {
		return new RewordCommitOperation(singleCommit.getRepository(), singleCommit.getCommitRef(), message, title, callback, uiContext, onSuccess, dialogParent);
	}

	@Override
	protected CommandSource startEdit(@NotNull CommitInfo4 target, @NotNull String message, @Nullable String title, @NotNull CommandCallback3 callback, @NotNull Runnable onSuccess) {
		// Assumes the target is a CommitEntry; any other kind throws ClassCastException.
		return createJob((CommitEntry) target, message, title, callback, onSuccess);
	}
}
