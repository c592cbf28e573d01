/*
 * Dialog for choosing how a feature branch is finished: a merge commit, a squash commit or a
 * rebase onto the develop branch, plus whether to delete the branch and fetch and remove the
 * remote one, with an optional message editor supplied as a TextOption. createContent builds the
 * widgets and picks defaults from the saved Settings and the constructor flags. onAffirmation
 * copies the widget state into package-visible fields and saves the choices back.
 * createFinishOperation wraps the dialog in a MergeModeFinishOperation that reads those fields, so
 * they hold the user's choices only once the dialog has been affirmed.
 */
package norterex;

import java.text.MessageFormat;

import com.miratra.q.core.prop.StringProperty;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FinishFeatureDialog extends ValidatedDialog {

	private final BranchName featureBranch;
	/**
	 * Shared message holder: a non-null value seeds the message editor, and
	 * MergeModeFinishOperation writes to and clears it.
	 */
	final ValueHolder2 customMessage;
	/**
	 * Controls only whether the fetch/push checkbox is enabled; a disabled box still carries its
	 * saved checked state into the result.
	 */
	private final boolean removeRemote;
	/**
	 * Taken from hasConfig; rebase is preselected only when this is true and rebase is enabled.
	 */
	private final boolean preferRebase;

	private final GitFlowConfig config;

	private final TextOption extraPanel;

	/**
	 * When non-null, it becomes the rebase option's label text and the rebase option is disabled.
	 */
	private final String initialMessage;

	private final Settings prefs;

	private RadioButtonField squashButton;
	private RadioButtonField rebaseButton;
	private CheckboxField deleteBranchCheck;
	private CheckboxField fetchPushCheck;

	/**
	 * Written by onAffirmation; until then they keep the Java defaults false and null.
	 */
	boolean rebaseSelected;
	boolean squashSelected;
	String commitMessage;
	boolean deleteBranchSelected;
	boolean fetchPushSelected;

	/**
	 * Its value is a MessageFormat pattern, with {0} standing for the feature name with its prefix
	 * stripped.
	 */
	private static final StringProperty messageTemplateProp = new FinishFeatureMessageDesc();


	/**
	 * hasConfig only steers the rebase preference, and featureName only changes the heading and
	 * description. Parameters 2 to 5 and 7 are primitives or nullable, so they are not checked.
	 */
	public FinishFeatureDialog(@NotNull BranchName featureBranch, @NotNull ValueHolder2 customMessage, boolean removeRemote, 
			@Nullable String initialMessage, boolean hasConfig, @Nullable String featureName, @NotNull GitFlowConfig config, @Nullable TextOption extraPanel,
			@NotNull Settings prefs, @NotNull WindowStateProvider windowState, @NotNull DialogParent parent) {

		// Style bit 16 is added only when an extra panel exists. The heading says "a" feature when
		// a name is given and "current" otherwise. buildDescription is static because it runs
		// inside the super call, before any field is assigned.
		super(0x860 | (extraPanel != null ? 16 : 0) | 0x10000000,
				"Finish " + (featureName != null ? "a" : "current") + " feature", buildDescription(featureName, config), Icons.getFeatureFinish(), parent);

		if (featureBranch == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (customMessage == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (config == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		if (prefs == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
		}
		if (windowState == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
		}
		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "10"));
		}

		this.featureBranch = featureBranch;
		this.customMessage = customMessage;
		this.removeRemote = removeRemote;
		this.initialMessage = initialMessage;
		this.preferRebase = hasConfig;
		this.config = config;
		this.extraPanel = extraPanel;
		this.prefs = prefs;

		// The size is stored under the "feature.finish" key only for the variant that has a
		// message editor.
		if (extraPanel != null) {

			// Adapt default size
			setSettings("feature.finish", 550, 380, windowState);
		}

		setTitle("Finish Feature");
		affirmativeAction().setName("Finish");
	}


	/**
	 * The three radio buttons share one SelectionGroup. Its listener is attached only after the
	 * defaults are chosen, so selecting a default does not fire updateIntegration; that method is
	 * called once explicitly instead.
	 */
	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {

		if (parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		Composite composite = WidgetFactory.createOutlinedComposite(parent);

		// Fields

		SelectionGroup group = new SelectionGroup();
		RadioButtonField mergeButton = new RadioButtonField("Create merge commit", group, composite);
		squashButton = new RadioButtonField("Create simple commit (squash)", group, composite);
		LabelledDecorator rebaseCombo = new LabelledDecorator();
		// The label embeds the configured develop branch name; for example, with a develop branch
		// named develop it reads Rebase onto 'develop'.
		rebaseButton = new RadioButtonField("Rebase onto '" + config.getDevelopBranch() + "'", group, rebaseCombo, composite);
		// The same null test on initialMessage later disables the rebase option.
		if (initialMessage != null) {

			rebaseCombo.setLabelText(initialMessage);
		}

		// The editor control exists only with an extra panel; otherwise extraComposite stays null
		// and its grid row is skipped.
		Control extraComposite = extraPanel != null ? extraPanel.createCheckingControl(getLog(), null, composite) : null;
		if (extraPanel != null) {

			// The editor starts with the shared holder's message if there is one, and otherwise
			// with the templated default.
			extraPanel.setMessage(defaultCommitMessage());
		}

		deleteBranchCheck = new CheckboxField("Delete feature branch", composite);

		fetchPushCheck = new CheckboxField("Fetch latest commits and remove remote feature branch", composite);

		// Defaults

		rebaseButton.setEnabled(initialMessage == null);

		fetchPushCheck.setEnabled(removeRemote);

		// Rebase is chosen only when it is both enabled and preferred. Otherwise the saved squash
		// preference, which defaults to false, chooses squash, and merge is the fallback.
		if (rebaseButton.isEnabled() && preferRebase) {

			rebaseButton.onSelected();
		} else if (prefs.getBoolean("feature.finish.squash", false)) {

			squashButton.onSelected();
		} else {

			mergeButton.onSelected();
		}

		// With no saved preference, both checkboxes start checked.
		deleteBranchCheck.setChecked(prefs.getBoolean("feature.finish.deleteBranch", true));
		fetchPushCheck.setChecked(prefs.getBoolean("feature.finish.fetchPush", true));

		// Syncs the editor with the default selection, because no listener is attached yet.
		updateIntegration();

		// Listeners

		if (rebaseButton.isEnabled()) {

			// Only rebase disables the editor, so with rebase unavailable the editor state set
			// above can never change and no listener is needed.
			group.addSelectionListener(new FinishSelectionListener(this));
		}

		mergeButton.applyStyle(layout);
		squashButton.applyStyle(layout);
		rebaseButton.applyStyle(layout);
		if (extraPanel != null) {

			extraPanel.attachTo(layout);
		}
		deleteBranchCheck.applyStyle(layout);
		fetchPushCheck.applyStyle(layout);

		// Compose

		GridLayoutHelper layout = GridLayoutHelper.createGrid(composite);

		// Each widget gets its own column and row call. The editor row is the only one added with
		// addRowScaled instead of addRowFixed.
		layout.addColumnGrow();
		layout.placeRef(mergeButton, layout.addRowFixed(), 0);
		layout.addColumnFixed();
		layout.placeRef(squashButton, layout.addRowFixed(), 0);
		layout.addColumnFixed();
		layout.placeRef(rebaseButton, layout.addRowFixed(), 0);

		if (extraComposite != null) {

			layout.addColumnFixed();
			layout.place(extraComposite, layout.addRowScaled(), 0);
		}

		layout.addColumnFixed();
		layout.placeEntry(deleteBranchCheck, layout.addRowFixed(), 0);

		layout.addColumnFixed();
		layout.placeEntry(fetchPushCheck, layout.addRowFixed(), 0);

		return composite;
	}


	/**
	 * commitMessage stays null without an extra panel, and MergeModeFinishOperation treats null as
	 * having no custom message.
	 */
	@Override
	protected void onAffirmation() {

		rebaseSelected = rebaseButton.isSelected();
		squashSelected = squashButton.isSelected();
		commitMessage = extraPanel != null ? extraPanel.getMessage() : null;
		deleteBranchSelected = deleteBranchCheck.isChecked();
		fetchPushSelected = fetchPushCheck.isChecked();

		// The squash preference is saved only for a merge or squash choice, so choosing rebase
		// keeps the earlier merge/squash preference.
		if (!rebaseSelected) {

			prefs.setBoolean("feature.finish.squash", squashSelected);
		}

		prefs.setBoolean("feature.finish.deleteBranch", deleteBranchSelected);
		prefs.setBoolean("feature.finish.fetchPush", fetchPushSelected);

		super.onAffirmation();
	}


	/**
	 * Focus goes to the message editor only when the editor exists and a non-rebase option is
	 * selected; otherwise the default focus applies.
	 */
	@Override
	protected void focusFirstControl() {

		if (rebaseButton.isSelected() || extraPanel == null) {

			super.focusFirstControl();
		} else {

			extraPanel.focus();
		}
	}


	/**
	 * A FastForwardPrompt built from this dialog's title and owner becomes the operation's
	 * diverged-branch handler. The parameter named prefix is the GitFlowConfig passed on to the
	 * operation.
	 */
	public AbstractEnvironmentAction createFinishOperation(GitRepoSnapshot repository, GitFlowConfig prefix, BranchName target) {

		FastForwardPrompt promptListener = new FastForwardPrompt(getTitle(), getOwner());
		return new MergeModeFinishOperation(this, repository, prefix, target, promptListener);
	}


	/**
	 * If the holder is empty, the template is filled with the stripped branch name. For example,
	 * if stripPrefix yields login, the default template Finish {0} gives Finish login.
	 */
	private String defaultCommitMessage() {

		String generatedMessage = (String) customMessage.getValue();
		if (generatedMessage != null) {

			return generatedMessage;
		} else {

			return MessageFormat.format(messageTemplateProp.getValue(), GitFlowOperations.stripPrefix(featureBranch, config));
		}
	}


	/**
	 * The editor is disabled while rebase is selected. The method is package-visible so that
	 * FinishSelectionListener can call it.
	 */
	final void updateIntegration() {

		if (extraPanel != null) {

			extraPanel.setEditorEnabled(!rebaseButton.isSelected());
		}
	}


	/**
	 * Example: for featureName login and develop branch develop, it returns: Choose how to finish
	 * the feature branch 'login'. This operation will integrate the feature into the 'develop'
	 * branch.
	 */
	private static String buildDescription(@Nullable String featureName, GitFlowConfig config) {

		StringBuilder sb = new StringBuilder();

		sb.append("Choose how to finish the ");
		if (featureName != null) {

			sb.append("feature branch '");
			sb.append(featureName);
			sb.append("'");
		} else {

			sb.append("current feature");
		}
		sb.append(". This operation will integrate the feature into the '");
		sb.append(config.getDevelopBranch());
		sb.append("' branch.");

		return sb.toString();
	}
}
