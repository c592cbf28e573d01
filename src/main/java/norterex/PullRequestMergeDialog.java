/*
 * Asks the user how to merge a pull request: locally, on the server with an extra commit message,
 * or by only marking it merged. The three radio buttons share one selection group and notify a
 * MergeDialogListener, which keeps the commit message editor enabled only while the server option
 * is selected. On confirmation, the chosen MergeKind is stored, together with the edited message
 * for a server merge, for callers to read after the dialog closes.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestMergeDialog extends ValidatedDialog
{
	private final TextOption cCommitMessage;

	private RadioButtonField cMergeLocal;

	private RadioButtonField cMergeOnServer;

	private RadioButtonField cMarkAsMerged;

	private String commitMessage;

	private MergeKind mergeKind;

	public PullRequestMergeDialog(
		@NotNull final GitRepoSnapshot repository,
		@Nullable final String message,
		@NotNull final PageSource pageSource,
		@NotNull final WindowStateProvider windowStateProvider,
		@NotNull final DialogParent dialogParent)
	{
		super(268437616, "Merge a Pull Request", "Choose how to merge the selected Pull Request.", dialogParent);

		// Held until createContent puts it into the editor; it is replaced only when a server
		// merge is confirmed.
		this.commitMessage = message;

		cCommitMessage = CommitSupport.createCommitNodeWithOptions(
			"Additional Commit Message", repository, pageSource,
			null, null, true, Collections.emptyList(), dialogParent);

		setTitle(Messages.merge(GitHubPullRequests.gitHubPullRequest));
		affirmativeAction().setName(Messages.merge());

		// Window state is stored under this key through the given provider.
		setSettings("gitHub.pullRequestMerge", 400, windowStateProvider);
	}

	@NotNull
	@Override
	protected Control createContent(@NotNull final Composite parent)
	{
		final Composite result = WidgetFactory.createOutlinedComposite(parent);

		final SelectionGroup options = new SelectionGroup();
		cMergeLocal = new RadioButtonField("Merge to Local Repository", options, result);
		cMergeOnServer = new RadioButtonField("Merge on GitHub Server", options, result);
		cMarkAsMerged = new RadioButtonField("Mark as merged on GitHub Server", options, result);

		// One listener serves all three buttons, because a change on any of them can flip the
		// editor state.
		final MergeDialogListener dlgListener = new MergeDialogListener(this);
		cMergeLocal.addListener(dlgListener);
		cMergeOnServer.addListener(dlgListener);
		cMarkAsMerged.addListener(dlgListener);

		final Control messageControls = cCommitMessage.createCheckingControl(getLog(), null, result);

		cMergeLocal.applyStyle(layout);
		cMergeOnServer.applyStyle(layout);
		cMarkAsMerged.applyStyle(layout);
		cCommitMessage.attachTo(layout);

		// The message and the editor state are applied only after the buttons exist, since
		// refreshCommitMessage reads the server button.
		cCommitMessage.setMessage(commitMessage);
		refreshCommitMessage();

		// Layout controls

		final int wrappingWidth = 400 * DpiUtil.getDpiFactor(result);

		final GridLayoutHelper l = GridLayoutHelper.createGrid(result);

		l.addColumnSpacing();
		l.addColumnGrow();

		// Each button spans both columns on its own row, and its explanation sits in column 1 of
		// the next row, indented by the spacing column.
		l.placeFull(cMergeLocal.getControl(), l.addRowFixed(), 0, 1, 2, false, true, false, false);
		l.addColumnFixed();
		l.placeWithFlags(TextControls.createWrappedLabel(
			"To locally check how a Pull Request integrates with the latest commits, choose this option.",
			UiThread.getEventQueue().getSmallFont(), wrappingWidth, result), l.addRowFixed(), 1, false, true, false, false);

		l.addSectionGapRow();
		l.placeFull(cMergeOnServer.getControl(), l.addRowFixed(), 0, 1, 2, false, true, false, false);
		l.addColumnFixed();
		l.placeWithFlags(TextControls.createWrappedLabel(
			"If your are fine with the Pull Request changes, choose this option to perform the merge directly on the GitHub server.",
			UiThread.getEventQueue().getSmallFont(), wrappingWidth, result), l.addRowFixed(), 1, false, true, false, false);

		l.addColumnFixed();
		l.place(messageControls, l.addRowFixed(), 1);

		l.addSectionGapRow();
		l.placeFull(cMarkAsMerged.getControl(), l.addRowFixed(), 0, 1, 2, false, true, false, false);
		l.addColumnFixed();
		l.placeWithFlags(TextControls.createWrappedLabel(
			"If you have integrated the Pull Request manually, choose this option to close the Pull Request on the server.",
			UiThread.getEventQueue().getSmallFont(), wrappingWidth, result), l.addRowFixed(), 1, false, true, false, false);

		return result;
	}

	@Override
	protected void onAffirmation()
	{
		// Only a server merge reads back the editor text; the local and close choices keep the
		// message passed to the constructor.
		if (cMergeLocal.isSelected())
		{
			mergeKind = MergeKind.LOCAL;
		}
		else if (cMergeOnServer.isSelected())
		{
			mergeKind = MergeKind.SERVER;
			commitMessage = cCommitMessage.getMessage();
		}
		else if (cMarkAsMerged.isSelected())
		{
			mergeKind = MergeKind.CLOSE;
		}
		else
		{
			// Reached only when no button is selected; it aborts confirmation before the
			// superclass runs.
			throw new RegistrationException();
		}

		super.onAffirmation();
	}

	@Override
	protected void dispose(final int statusCode)
	{
		super.dispose(statusCode);

		cCommitMessage.refreshItems();
	}

	public String getCommitMessage()
	{
		// Never null: a missing message is returned as an empty string.
		return TextUtils.nullToEmpty(commitMessage);
	}

	@NotNull
	public MergeKind getMergeKind()
	{
		// Set only in onAffirmation, so read it after the dialog has been confirmed.
		return mergeKind;
	}

	final void refreshCommitMessage()
	{
		cCommitMessage.setEditorEnabled(cMergeOnServer.isSelected());
	}
}
