/*
 * Requires a selection of at least two squashable commits, each directly following the previous
 * one, and opens a squash dialog seeded from them. Confirmation goes through SquashConfirmHandler.
 * It starts the subclass's command for the first and last commit, with the entered message and the
 * chosen authorship commit. joinMessages builds the dialog's initial text from the commits'
 * messages.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Squashes a sequence of selected commits into one commit.
 */
public abstract class SquashCommand {

	final CommandContext2 context;
	final CommandCallback3 callback;

	private final CommitMessageEditorLauncher editorLauncher;
	private final WindowStateProvider dialogContext;
	private final DateFormatSource dateFormats;
	/**
	 * Decides whether the dialog offers the authorship list.
	 */
	private final boolean showAuthorship;


	protected SquashCommand (@NotNull CommandContext2 context, @NotNull CommandCallback3 callback,
	                         @NotNull CommitMessageEditorLauncher editorLauncher,
	                         @NotNull WindowStateProvider dialogContext,
	                         @NotNull DateFormatSource dateFormats,
	                         boolean showAuthorship)
	{
		this.context = context;
		this.callback = callback;
		this.editorLauncher = editorLauncher;
		this.dialogContext = dialogContext;
		this.dateFormats = dateFormats;
		this.showAuthorship = showAuthorship;
	}


	public boolean canExecute (@NotNull CommitSelection3 selection)
	{
		return getSquashableCommits(selection) != null;
	}


	/**
	 * Returns the selected commits in selection order. It returns null when fewer than two are
	 * selected, when any commit cannot be squashed, or when one does not directly follow its
	 * predecessor.
	 */
	@Nullable
	private static List getSquashableCommits (@Nullable CommitSelection3 selection)
	{
		if (selection == null)
			return null;

		final List selected = selection.getCommits();
		if (selected.size() < 2)
			return null;

		List squashables = new ArrayList();
		for (CommitInfo4 commit : (List<CommitInfo4>) selected) {
			if (!commit.canBeSquashed())
				return null;

			// every commit has to follow directly on the previous one
			if (squashables.size() > 0 && !((CommitInfo4) CollectionUtils.last(squashables)).isSequentialWith(commit))
				return null;

			squashables.add(commit);

			if (selected.isEmpty())
				break;
		}

		// Holds because at least two commits were selected and every one of them was added.
		Assertions.check(squashables.size() >= 2);

		return squashables;
	}


	public void execute (@NotNull CommitSelection3 selection)
	{
		List commits = getSquashableCommits(selection);
		if (commits == null)
			return;

		// The editor is prepared for the first commit with no message; the dialog sets the joined
		// messages itself.
		editorLauncher.launchEditor((CommitInfo4) commits.get(0), null, context.getDialogParent(),
				editor -> {
					UiThread.checkSwtThread();
					// Built in the consumer on the SWT thread; the same checked list is later used
					// by the handler for the first and last commit.
					SquashCommitsDialog dialog = new SquashCommitsDialog(commits, editor, showAuthorship, dateFormats, dialogContext, context.getDialogParent());
					dialog.show(new SquashConfirmHandler(this, dialog, commits));
				});
	}


	protected abstract CommandSource startSquash (@NotNull CommitInfo4 commit1, @NotNull CommitInfo4 commit2, @NotNull String message, @Nullable CommitInfo4 autorshipCommit, @NotNull CommandCallback3 callback);


	@NotNull
	public static String joinMessages (@NotNull List nodes, @NotNull Stringifier stringifier)
	{
		StringBuilder sb = new StringBuilder();

		Set messages = new HashSet();
		for (Object node : nodes) {
			// message already contained?
			String text = stringifier.toString(node);
			// Duplicates are detected by exact text equality, so messages that differ only in
			// whitespace are both kept.
			if (!messages.add(text))
				continue;

			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
				sb.append('\n');
			}
			sb.append(text);
		}

		return sb.toString();
	}

}
