package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitActionFactory extends SquashCommand {
	final StashSettingsProvider nodeFactory;
	final DialogParent dialogParent;
	final SquashAction2 owner;

	CommitActionFactory(SquashAction2 squashAction, CommandContext2 commandContext, CommandCallback3 callback, CommitMessageEditorLauncher editorLauncher, WindowStateProvider windowStateProvider, DateFormatSource dateFormatSource, boolean z, StashSettingsProvider settingsProvider, DialogParent parent) {
		super(commandContext, callback, editorLauncher, windowStateProvider, dateFormatSource, z);
		this.owner = squashAction;
		nodeFactory = settingsProvider;
		dialogParent = parent;
	}

	/**
	 * Builds the squash from the first node's tip and base down to the second node's base, keeping
	 * the given message.
	 */
	protected CommandSource createCommitAction(@NotNull CommitNode commitNode, @NotNull CommitNode commitNode2, @NotNull String s, @Nullable CommitInfo4 commitInfo, @NotNull CommandCallback3 callback) {
		PersonInfo personInfo;

		// Only a CommitNode carries an author; any other or null info leaves the author null.
		if (commitInfo instanceof CommitNode) {
			personInfo = ((CommitNode) commitInfo).getCommitInfo().getAuthor();
		} else {
			personInfo = null;
		}

		return new SquashCommitsAction(commitNode.getTip(), commitNode.getBase(), commitNode2.getBase(), s, callback, personInfo, nodeFactory, dialogParent);
	}

	@Override
	protected CommandSource startSquash(@NotNull CommitInfo4 commitInfo, @NotNull CommitInfo4 commitInfo2, @NotNull String s, @Nullable CommitInfo4 commitInfo3, @NotNull CommandCallback3 callback) {
		// The casts assume both commits passed to the squash are CommitNode instances, and throw
		// ClassCastException otherwise.
		return createCommitAction((CommitNode) commitInfo, (CommitNode) commitInfo2, s, commitInfo3, callback);
	}
}
