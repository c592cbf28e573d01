/*
 * Requires exactly one selected commit, then opens a message editor dialog for it; a confirmed
 * dialog starts the subclass's edit command through EditMessageAction. Between runs,
 * pendingMessage and pendingOriginal describe the last started edit, and that edit's completion
 * hook clears them. If they still name the selected commit, execute first asks through
 * ChooseMessageAction which message to start from.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the message of the single selected commit and remembers the last entered message,
 * so it can be offered again if the command did not complete.
 */
public abstract class EditCommitMessageCommand {

	final CommandContext2 context;
	final CommandCallback3 callback;

	private final CommitMessageEditorLauncher editorLauncher;
	private final WindowStateProvider dialogContext;

	/**
	 * Holds the commit reference value of the last started edit; it is null once that edit's
	 * onDone has run.
	 */
	String pendingMessage;
	/**
	 * Pairs the message entered for the last started edit with the second part of the commit's
	 * original message; null when no edit is outstanding.
	 */
	BlockSplit pendingOriginal;


	protected EditCommitMessageCommand (@NotNull CommandContext2 context, @NotNull CommandCallback3 callback,
	                                    @NotNull CommitMessageEditorLauncher editorLauncher, WindowStateProvider dialogContext)
	{
		this.context = context;
		this.callback = callback;
		this.editorLauncher = editorLauncher;
		this.dialogContext = dialogContext;
	}

	public boolean canExecute (@NotNull CommitSelection3 selection)
	{
		return getSelectedCommit(selection) != null;
	}

	public void execute (@NotNull CommitSelection3 selection)
	{
		CommitInfo4 commit = Assertions.checkNotNull(
				getSelectedCommit(selection));

		DialogParent context = this.context.getDialogParent();

		BlockSplit message = commit.getMessageResult();

		// The choice is offered only for the same commit, and only when the commit's current
		// message differs from the remembered pair.
		if (pendingOriginal != null
				&& Objects.equals(pendingMessage, commit.getCommitRef().getValue())
				&& !Objects.equals(message, pendingOriginal)) {
			new TwoButtonDialog("Edit Commit Message",
					"Which commit message you like to use?",
					"A previous Edit Commit Message command invocation failed for this commit." +
							" Decide whether to use the commit message from the failured run" +
							" or the commit's message.",
					"From Failed Command",
					"From Commit",
					true, false,
					context).show(new ChooseMessageAction(this, commit, context, message));
		} else {
			// Without an outstanding edit for this commit, the commit's own message is used
			// directly.
			openEditor(message, commit, context);
		}
	}

	@Nullable
	private static CommitInfo4 getSelectedCommit (@Nullable CommitSelection3 selection)
	{
		if (selection == null)
			return null;

		return selection.getSingleCommit();
	}

	/**
	 * Sets id, name and tooltip on the given action and returns F2 with no modifier as its
	 * shortcut.
	 */
	public Accelerator configureAction (UiAction action)
	{
		action.setActionId(ActionIds.editCommitMessage);
		action.setName(DialogStrings.appendEllipsis("Edit Commit Message"));
		action.setToolTip("Edit the commit message of the selected outgoing commit.");

		return Accelerator.of(0, SWT.F2);
	}


	final void openEditor(BlockSplit message, CommitInfo4 commit, DialogParent parent) {
		// The launcher is given no message; the shown text comes from message's first part, which
		// is passed to the dialog instead.
		editorLauncher.launchEditor(commit, null, parent, editor -> {
			// The dialog is built inside the consumer, which must run on the SWT thread.
			UiThread.checkSwtThread();
			EditCommitMessageDialog2 dialog = new EditCommitMessageDialog2((String) message.getFirst(), editor, parent, dialogContext);
			// The original message travels with the action so that its second part can be passed
			// to startEdit as the parent argument.
			dialog.show(new EditMessageAction(this, dialog, commit, message));
		});
	}


	/**
	 * EditMessageAction passes an onDone that clears the pending state, so an edit that never
	 * calls it leaves the failed-run choice armed.
	 */
	protected abstract CommandSource startEdit (@NotNull CommitInfo4 commit, @NotNull String message, @Nullable String parent, @NotNull CommandCallback3 callback, @NotNull Runnable onDone);

}
