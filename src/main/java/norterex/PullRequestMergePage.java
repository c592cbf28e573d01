/*
 * Dialog that asks whether a pull request is merged locally or on the server. A commit message
 * editor is editable only while the server option is selected, and its validation error becomes
 * the dialog's error. Confirming records the merge target and, for a server merge, the edited
 * message, which callers read through the getters.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestMergePage extends ValidatedDialog {

	private final TextOption commitMessageEditor;

	private RadioButtonField localMergeButton;
	private RadioButtonField serverMergeButton;

	private String commitMessage;
	private LocationType mergeTarget;

	public PullRequestMergePage(@NotNull GitRepoSnapshot repository, @Nullable String commitMessage, @NotNull PageSource pageSource, @NotNull WindowStateProvider settings,
			@NotNull DialogParent parent) {
		super(268437616, "Merge a Pull Request", "Choose how to merge the selected Pull Request.", parent);

		this.commitMessage = commitMessage;

		commitMessageEditor = CommitSupport.createCommitNodeWithOptions("Commit Message", repository, pageSource, null, null, false, Collections.emptyList(), parent);

		setTitle(Messages.merge(BitbucketTerms.pullRequestNames));
		affirmativeAction().setName(Messages.merge());

		setSettings("bitbucket.pullRequestMerge", 400, settings);
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		final Composite composite = WidgetFactory.createOutlinedComposite(parent);

		final SelectionGroup selectionGroup = new SelectionGroup();
		// Both buttons share one selection group and one change listener.
		localMergeButton = new RadioButtonField("Merge to Local Repository", selectionGroup, composite);
		serverMergeButton = new RadioButtonField("Merge on Bitbucket Server", selectionGroup, composite);

		final MergeTargetChangeListener mergeTargetListener = new MergeTargetChangeListener(this);
		localMergeButton.addListener(mergeTargetListener);
		serverMergeButton.addListener(mergeTargetListener);

		final Control messageNode = commitMessageEditor.createCheckingControl(getLog(), null, composite);
		localMergeButton.applyStyle(layout);
		serverMergeButton.applyStyle(layout);
		commitMessageEditor.attachTo(layout);

		commitMessageEditor.setMessage(commitMessage);
		commitMessageEditor.addEditorListener(new EditorChangeForwarder(this));

		// Sets the error message and the editor's enabled state once to match the initial
		// selection.
		updateCommitMessageEnabled();
		updateCommitMessageFromServer();

		// Description labels wrap at 400 times the DPI factor.
		final int descriptionWidth = 400 * DpiUtil.getDpiFactor(composite);

		final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(composite);
		layoutHelper.addColumnSpacing();
		layoutHelper.addColumnGrow();
		// Radio buttons span both columns from column 0, while descriptions and the message editor
		// sit in column 1, indented under them.
		layoutHelper.placeFull(localMergeButton.getControl(), layoutHelper.addRowFixed(), 0, 1, 2, false, true, false, false);

		layoutHelper.addColumnFixed();
		layoutHelper.placeWithFlags(
				TextControls.createWrappedLabel("To locally check how a Pull Request integrates with the latest commits, choose this option.", UiThread.getEventQueue().getSmallFont(),
						descriptionWidth, composite), layoutHelper.addRowFixed(), 1, false, true, false, false);

		layoutHelper.addSectionGapRow();
		layoutHelper.placeFull(serverMergeButton.getControl(), layoutHelper.addRowFixed(), 0, 1, 2, false, true, false, false);

		layoutHelper.addColumnFixed();
		layoutHelper.placeWithFlags(
				TextControls.createWrappedLabel(
						"If your are fine with the Pull Request changes, choose this option to perform the merge directly on the Bitbucket server.",
						UiThread.getEventQueue().getSmallFont(), descriptionWidth, composite), layoutHelper.addRowFixed(), 1, false, true, false, false);

		layoutHelper.addColumnFixed();
		layoutHelper.place(messageNode, layoutHelper.addRowFixed(), 1);

		return composite;
	}

	@Override
	protected void onAffirmation() {
		// A local merge keeps the message passed to the constructor; only a server merge takes the
		// editor's text. With neither selected an exception is thrown before super.onAffirmation
		// runs.
		if (localMergeButton.isSelected()) {
			mergeTarget = LocationType.LOCAL;
		} else if (serverMergeButton.isSelected()) {
			mergeTarget = LocationType.SERVER;
			commitMessage = commitMessageEditor.getMessage();
		} else {
			throw new RegistrationException();
		}
		super.onAffirmation();
	}

	@Override
	protected void dispose(int returnCode) {
		super.dispose(returnCode);

		commitMessageEditor.refreshItems();
	}

	public String getCommitMessage() {
		// A null message is returned as an empty string.
		return TextUtils.nullToEmpty(commitMessage);
	}

	@NotNull
	public LocationType getMergeTarget() {
		return mergeTarget;
	}

	final void updateCommitMessageEnabled() {
		setErrorMessage(commitMessageEditor.getErrorMessage());
	}

	final void updateCommitMessageFromServer() {
		// The editor is editable only while the server merge is selected.
		commitMessageEditor.setEditorEnabled(serverMergeButton.isSelected());
	}

}
