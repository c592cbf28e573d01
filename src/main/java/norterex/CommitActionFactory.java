/*
 * Adapts the generic squash command to commit entries. startSquash narrows its two commit
 * arguments to CommitEntry. createCommitAction then builds a SquashCommitsAction from the first
 * entry's repository and both commit refs. It also passes along the message, the callback, an
 * optional author, and the settings provider and dialog parent fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitActionFactory extends SquashCommand {
	final StashSettingsProvider nodeFactory;
	final DialogParent dialogParent;
	final SquashAction2 owner;

	/**
	 * The boolean is handed to SquashCommand unchanged; the settings provider and dialog parent
	 * are kept and passed to every SquashCommitsAction this factory creates.
	 */
	CommitActionFactory(SquashAction2 squashAction, CommandContext2 commandContext, CommandCallback3 callback, CommitMessageEditorLauncher editorLauncher, WindowStateProvider windowStateProvider, DateFormatSource dateFormatSource, boolean z, StashSettingsProvider settingsProvider, DialogParent parent) {
		super(commandContext, callback, editorLauncher, windowStateProvider, dateFormatSource, z);
		this.owner = squashAction;
		nodeFactory = settingsProvider;
		dialogParent = parent;
	}

	/**
	 * Only the first entry supplies the repository; the second entry contributes just its commit
	 * ref.
	 */
	protected CommandSource createCommitAction(@NotNull CommitEntry commitNode, @NotNull CommitEntry commitNode2, @NotNull String s, @Nullable CommitInfo4 commitInfo, @NotNull CommandCallback3 callback) {
		PersonInfo personInfo;

		// Only a CommitEntry carries an author; any other or null info leaves the author null.
		if (commitInfo instanceof CommitEntry) {
			personInfo = ((CommitEntry) commitInfo).getInfo().getAuthor();
		} else {
			personInfo = null;
		}

		// The author, when found, comes from the optional third commit info, not from either
		// squash endpoint.
		return new SquashCommitsAction(commitNode.getRepository(), commitNode.getCommitRef(), commitNode2.getCommitRef(), s, callback, personInfo, nodeFactory, dialogParent);
	}

	@Override
	protected CommandSource startSquash(@NotNull CommitInfo4 commitInfo, @NotNull CommitInfo4 commitInfo2, @NotNull String s, @Nullable CommitInfo4 commitInfo3, @NotNull CommandCallback3 callback) {
		// The casts assume both commits passed to the squash are CommitEntry instances, and throw
		// ClassCastException otherwise.
		return createCommitAction((CommitEntry) commitInfo, (CommitEntry) commitInfo2, s, commitInfo3, callback);
	}
}
