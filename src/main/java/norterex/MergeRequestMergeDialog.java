/*
 * Shows a dialog with three mutually exclusive choices for a merge request: merge into the local
 * repository, merge on the GitLab server, or only mark it merged on the server. An optional extra
 * commit message can be edited only while the server option is selected. A listener on all three
 * buttons keeps that enabled state in sync. On confirmation onAffirmation records the choice,
 * which the caller then reads through getMergeTarget and getCommitMessage.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeRequestMergeDialog extends ValidatedDialog {
	private final TextOption commitMessageField;
	private RadioButtonField localMergeOption;
	private RadioButtonField serverMergeOption;
	private RadioButtonField closeOption;
	private String commitMessage;
	/**
	 * Stays null until onAffirmation runs, so getMergeTarget has a value only after the dialog was
	 * confirmed.
	 */
	private MergeMethod mergeTarget;

	public MergeRequestMergeDialog(@NotNull GitRepoSnapshot repository,
	                               @Nullable String commitMessage,
	                               @NotNull PageSource pageSource,
	                               @NotNull WindowStateProvider windowStateProvider,
	                               @NotNull DialogParent dialogParent) {
		super(268437616, "Merge a Merge Request", "Choose how to merge the selected Merge Request.", dialogParent);
		this.commitMessage = commitMessage;
		this.commitMessageField = CommitSupport.createCommitNodeWithOptions("Additional Commit Message", repository, pageSource, null, null, true, Collections.emptyList(), dialogParent);
		this.setTitle(Messages.merge(MergeRequestTerms.GITLAB));
		this.affirmativeAction().setName(Messages.merge());
		this.setSettings("gitLab.mergeRequestMerge", 400, windowStateProvider);
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite container = WidgetFactory.createOutlinedComposite(parent);
		SelectionGroup selectionGroup = new SelectionGroup();
		localMergeOption = new RadioButtonField("Merge to Local Repository", selectionGroup, container);
		serverMergeOption = new RadioButtonField("Merge on GitLab Server", selectionGroup, container);
		closeOption = new RadioButtonField("Mark as merged on GitLab Server", selectionGroup, container);
		// A single listener is shared by all three radio buttons, because selecting any of them
		// can change whether the message editor should be enabled.
		EditorListener updateListener = editor -> updateCommitMessageField();
		localMergeOption.addListener(updateListener);
		serverMergeOption.addListener(updateListener);
		closeOption.addListener(updateListener);
		Control commitMessageControl = commitMessageField.createCheckingControl(getLog(), null, container);
		localMergeOption.applyStyle(layout);
		serverMergeOption.applyStyle(layout);
		closeOption.applyStyle(layout);
		commitMessageField.attachTo(layout);
		// Shows the message passed to the constructor, then applies the enabled state that matches
		// the initial selection.
		commitMessageField.setMessage(commitMessage);
		updateCommitMessageField();
		// The wrapped label width scales with the display's DPI factor; a factor of 2 gives 800.
		int defaultWidth = 400 * DpiUtil.getDpiFactor(container);
		GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
        grid.addColumnSpacing();
        grid.addColumnGrow();
        // Each radio button spans both columns of its row, and its explanatory label sits below it
        // in the second column, indented by the spacing column. The commit message control goes
        // under the server option's label.
        int row = grid.addRowFixed();
        grid.placeFull(localMergeOption.getControl(), row, 0, 1, 2, false, true, false, false);
        grid.addColumnFixed();
        Control comment = TextControls.createWrappedLabel("To locally check how a Merge Request integrates with the latest commits, choose this option.", UiThread.getEventQueue().getSmallFont(), defaultWidth, container);
        row = grid.addRowFixed();
        grid.placeWithFlags(comment, row, 1, false, true, false, false);
        grid.addSectionGapRow();
        row = grid.addRowFixed();
        grid.placeFull(serverMergeOption.getControl(), row, 0, 1, 2, false, true, false, false);
        grid.addColumnFixed();
        comment = TextControls.createWrappedLabel("If your are fine with the Merge Request changes, choose this option to perform the merge directly on the GitLab server.", UiThread.getEventQueue().getSmallFont(), defaultWidth, container);
        row = grid.addRowFixed();
        grid.placeWithFlags(comment, row, 1, false, true, false, false);
        grid.addColumnFixed();
        row = grid.addRowFixed();
        grid.place(commitMessageControl, row, 1);
        grid.addSectionGapRow();
        row = grid.addRowFixed();
        grid.placeFull(closeOption.getControl(), row, 0, 1, 2, false, true, false, false);
        grid.addColumnFixed();
        comment = TextControls.createWrappedLabel("If you have integrated the Merge Request manually, choose this option to close the Merge Request on the server.", UiThread.getEventQueue().getSmallFont(), defaultWidth, container);
        row = grid.addRowFixed();
        grid.placeWithFlags(comment, row, 1, false, true, false, false);
		return container;
	}

	@Override
	protected void onAffirmation() {
		// Only the server merge reads the message field. For the local and close choices,
		// commitMessage keeps the value given to the constructor.
		if (localMergeOption.isSelected()) {
			mergeTarget = MergeMethod.LOCAL;
		} else if (serverMergeOption.isSelected()) {
			mergeTarget = MergeMethod.SERVER;
			commitMessage = commitMessageField.getMessage();
		} else {
			if (!closeOption.isSelected()) {
				// If none of the three options is selected, confirmation fails here with
				// RegistrationException and the base affirmation never runs.
				throw new RegistrationException();
			}

			mergeTarget = MergeMethod.CLOSE;
		}

        // The base affirmation runs only after mergeTarget and the message are stored.
        super.onAffirmation();
	}

    @Override
    protected void dispose(final int returnCode) {
        super.dispose(returnCode);
        // The commit field's items are refreshed after the base dispose has run.
        commitMessageField.refreshItems();
    }

    public String getCommitMessage() {
		// Never returns null, because a null message becomes an empty string.
		return TextUtils.nullToEmpty(commitMessage);
	}

	@NotNull
	public MergeMethod getMergeTarget() {
		return mergeTarget;
	}

	// The additional commit message only applies to merges on the server.
	private void updateCommitMessageField() {
		commitMessageField.setEditorEnabled(serverMergeOption.isSelected());
	}
}
