/*
 * Dialog for squashing. It shows one message editor prefilled with the commits' joined messages
 * and, when enabled, an authorship list of the same commits. On confirmation it stores the edited
 * message and the chosen authorship commit so that SquashConfirmHandler can read them afterwards.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SquashCommitsDialog extends ValidatedDialog {

	private final TextOption messageEditor;
	private final List commits;

	private final boolean showAuthorship;
	/**
	 * Package-visible because AuthorshipList formats its labels with it.
	 */
	final DateFormatSource dateFormats;

	/**
	 * Stays null when authorship is not shown; the later steps check for this.
	 */
	private ObjectListField authorshipList;

	private String message;
	private CommitInfo4 selectedCommit;


	public SquashCommitsDialog(@NotNull List commits, @NotNull TextOption messageEditor, boolean showAuthorship, @NotNull DateFormatSource dateFormats, @NotNull WindowStateProvider windowStates, @NotNull DialogParent context)
	{
		super(268437616, "Squash multiple commits", "The selected commits will be replaced by one squashed commit containing all changes of the individual commits.", null, context);

		this.messageEditor = messageEditor;
		this.commits = commits;
		this.showAuthorship = showAuthorship;
		this.dateFormats = dateFormats;

		setTitle("Squash Commits");
		affirmativeAction().setName("Squash Commits");
		setSettings("git.squashCommits", 630, 400, windowStates);
	}


	@NotNull
	@Override
	protected Control createContent (@NotNull Composite parent)
	{
		Composite panel = WidgetFactory.createOutlinedComposite(parent);

		final Control editor = messageEditor.createCheckingControl(getLog(), null, panel);
		if (showAuthorship) {
			authorshipList = new AuthorshipList(this, "Authorship", panel);
			authorshipList.setItems(commits);
		}

		// Each commit contributes the first part of its message result, and joinMessages drops
		// repeated texts.
		String message = SquashCommand.joinMessages(commits, commitInfo -> (String) ((CommitInfo4) commitInfo).getMessageResult().getFirst());
		messageEditor.setMessage(message);
		messageEditor.attachTo(this.layout);

		// Attached to the layout only when the list exists, and after the message editor.
		if (authorshipList != null)
			authorshipList.accept(this.layout);

		// Three columns and a scaled row hold the editor; a gap row and a fixed row are added only
		// for the authorship list.
		GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
		layout.addColumnScaled();
		layout.addColumnPadding();
		layout.addColumnGrow();
		layout.addRowScaled();
		layout.placeSpan(editor, 0, 0, 1, 3);
		if (authorshipList != null) {
			layout.addSectionGapRow();
			layout.addRowFixed();
			layout.placeItem(authorshipList.getWidget(), 2, 0);
		}

		return panel;
	}


	@Override
	protected void onAffirmation ()
	{
		message = messageEditor.getMessage();
		// Without the list, the authorship commit passed on is null.
		selectedCommit = authorshipList != null ? (CommitInfo4) authorshipList.getSelectedItem() : null;

		// Both values are read before the base affirmation runs.
		super.onAffirmation();
	}


	@Nullable
	public String getMessage ()
	{
		return message;
	}


	@Nullable
	public CommitInfo4 getAuthorshipCommit ()
	{
		return selectedCommit;
	}

}
