/*
 * Dialog that lets the user choose how a pull request is integrated (merge commit, squash or
 * rebase), edit the commit message, and choose whether to delete the source branch and push. The
 * constructor prepares the message editor and window settings. createContent builds the controls
 * and preselects them from stored settings. onAffirmation copies the choices into fields and saves
 * them back to Settings. Callers read the result through the getters once the dialog is confirmed.
 * The default message is either the last integration message or the configurable template with its
 * placeholders filled in.
 */
package norterex;

import java.util.Collections;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestIntegrateDialog
        extends ValidatedDialog {

    /**
     * Shared template setting, read each time a default message is built.
     */
    private static final com.miratra.q.core.prop.StringProperty INTEGRATE_TEMPLATE = new IntegrateMessageProp();

    private final RepoHandle pullRequest;
    /**
     * Supplies the last integration message; a non-null value is used unchanged as the default
     * commit message, and the template is skipped.
     */
    private final ValueHolder2 messageSupplier;
    private final boolean deleteBranchAllowed;
    private final boolean rebaseAllowed;
    private final MessageEditor commitMessageField;
    /**
     * When non-null, this text is shown as a note under the rebase option and disables that
     * option.
     */
    private final String initialMessage;

    private final Settings settings;
    private final DateFormatSource timeFormatter;

    private RadioButtonField squashButton;

    private RadioButtonField rebaseButton;
    private CheckboxField deleteBranchCheckBox;
    private CheckboxField pushCheckBox;

    /**
     * These fields are filled only by onAffirmation, so until the dialog is confirmed the getters
     * return the field defaults.
     */
    private boolean rebaseSelected;
    private boolean squashSelected;
    private String commitMessage;
    private boolean deleteBranchSelected;
    private boolean pushSelected;

    public PullRequestIntegrateDialog(@NotNull final RepoHandle pullRequest, final ValueHolder2 messageSupplier, final boolean deleteBranchAllowed,
                                      @Nullable final String initialMessage, final boolean rebaseAllowed, @NotNull final PageSource pageSource,
                                      @NotNull final Settings settings, @NotNull final WindowStateProvider windowStateProvider,
                                      @NotNull final DialogParent dialogParent, @NotNull final GitRepoSnapshot repository) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "Integrate pull request " + pullRequest.getChangeId().getKey(), describeIntegration(pullRequest), Icons.getIntegrateIcon(), dialogParent);
        this.pullRequest = pullRequest;
        this.messageSupplier = messageSupplier;
        this.deleteBranchAllowed = deleteBranchAllowed;
        this.rebaseAllowed = rebaseAllowed;
        this.initialMessage = initialMessage;
        this.settings = settings;

        commitMessageField = CommitSupport.createCommitNodeWithOptions("Commit Message", repository, pageSource, null, null, true, Collections.emptyList(), dialogParent);

        timeFormatter = pageSource.getContext().getDateFormatSource();

        setSettings("review.pullRequest.integrate", 550, 380, windowStateProvider);
        setTitle(ReviewLabels.getIntegratePullRequestLabel());
        affirmativeAction().setName("Integrate");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        final Composite contentPaneRef = WidgetFactory.createOutlinedComposite(parent);

        final SelectionGroup selectionGroup = new SelectionGroup();
        final RadioButtonField mergeButton = new RadioButtonField("Create merge commit", selectionGroup, contentPaneRef);
        squashButton = new RadioButtonField("Create simple commit (squash)", selectionGroup, contentPaneRef);

        final LabelledDecorator rebaseNote = new LabelledDecorator();
        rebaseButton = new RadioButtonField("Rebase onto '" + pullRequest.getTargetBranch().getTitle() + "'", selectionGroup, rebaseNote, contentPaneRef);
        if (initialMessage != null) {
            rebaseNote.setLabelText(initialMessage);
        }

        final Control commitMessageFieldUi = commitMessageField.createCheckingControl(getLog(), null, contentPaneRef);
        commitMessageField.initMessage(createDefaultMessage());

        deleteBranchCheckBox = new CheckboxField("Delete source branch '" + pullRequest.getSourceBranch().getTitle() + "'", contentPaneRef);
        pushCheckBox = new CheckboxField("Push pull request and remote branch deletion", contentPaneRef);

        // Rebase is offered only when there is no initial message, and push is enabled only when
        // branch deletion is allowed.
        rebaseButton.setEnabled(initialMessage == null);
        pushCheckBox.setEnabled(deleteBranchAllowed);

        // Preselection order: rebase when it is enabled and allowed, otherwise squash if the
        // stored preference says so, otherwise merge. Example: with no initial message,
        // rebaseAllowed false and squash stored as true, squash is selected.
        if (rebaseButton.isEnabled() && rebaseAllowed) {
            rebaseButton.onSelected();
        } else if (settings.getBoolean("review.pullRequest.integrate.squash", false)) {
            squashButton.onSelected();
        } else {
            mergeButton.onSelected();
        }

        // Both checkboxes default to checked when no setting is stored.
        deleteBranchCheckBox.setChecked(settings.getBoolean("review.pullRequest.integrate.deleteBranch", true));
        pushCheckBox.setChecked(settings.getBoolean("review.pullRequest.integrate.fetchPush", true));

        // Brings the editor's enabled state in line with the preselected option before any
        // listener exists.
        updateCommitMessageEnabled();

        // When rebase is disabled it can never become selected, so the editor stays enabled and no
        // listener is needed.
        if (rebaseButton.isEnabled()) {
            selectionGroup.addSelectionListener(this::updateCommitMessageEnabled);
        }

        mergeButton.applyStyle(layout);
        squashButton.applyStyle(layout);
        rebaseButton.applyStyle(layout);
        commitMessageField.attachTo(layout);
        deleteBranchCheckBox.applyStyle(layout);
        pushCheckBox.applyStyle(layout);

        // The grid has one growing column. Each control sits in column 0 of its own row, and only
        // the commit message row is added as scaled.
        final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(contentPaneRef);
        layoutHelper.addColumnGrow();

        layoutHelper.placeRef(mergeButton, layoutHelper.addRowFixed(), 0);
        layoutHelper.addColumnFixed();
        layoutHelper.placeRef(squashButton, layoutHelper.addRowFixed(), 0);
        layoutHelper.addColumnFixed();
        layoutHelper.placeRef(rebaseButton, layoutHelper.addRowFixed(), 0);
        layoutHelper.addColumnFixed();
        layoutHelper.place(commitMessageFieldUi, layoutHelper.addRowScaled(), 0);
        layoutHelper.addColumnFixed();
        layoutHelper.placeEntry(deleteBranchCheckBox, layoutHelper.addRowFixed(), 0);
        layoutHelper.addColumnFixed();
        layoutHelper.placeEntry(pushCheckBox, layoutHelper.addRowFixed(), 0);

        return contentPaneRef;
    }

    @Override
    protected void onAffirmation() {
        // Widget state is copied into plain fields, which the getters return.
        rebaseSelected = rebaseButton.isSelected();
        squashSelected = squashButton.isSelected();
        commitMessage = commitMessageField.getMessage();
        deleteBranchSelected = deleteBranchCheckBox.isChecked();
        pushSelected = pushCheckBox.isChecked();

        // The squash preference is saved only when merge or squash is chosen, so choosing rebase
        // keeps the last merge/squash preference for the next time rebase is not preselected.
        if (!rebaseSelected) {
            settings.setBoolean("review.pullRequest.integrate.squash", squashSelected);
        }
        settings.setBoolean("review.pullRequest.integrate.deleteBranch", deleteBranchSelected);
        settings.setBoolean("review.pullRequest.integrate.fetchPush", pushSelected);

        super.onAffirmation();
    }

    @Override
    protected void focusFirstControl() {
        // The message editor is disabled while rebase is selected, so default focus is used
        // instead.
        if (rebaseButton.isSelected()) {
            super.focusFirstControl();
        } else {
            commitMessageField.focus();
        }
    }

    @Override
    protected void dispose(final int result) {
        super.dispose(result);
        commitMessageField.refreshItems();
    }

    @NotNull
    public String getCommitMessage() {
        return commitMessage;
    }

    public boolean isRebaseSelected() {
        return rebaseSelected;
    }

    public boolean isSquashSelected() {
        return squashSelected;
    }

    public boolean isDeleteBranchSelected() {
        return deleteBranchSelected;
    }

    public boolean isPushSelected() {
        return pushSelected;
    }

    /**
     * Builds the default commit message: the supplier's value if there is one, otherwise the
     * template with its placeholders replaced. Example: the default template, id 42 and manifest
     * content 'Fix login' give 'Integrate pull request 42: Fix login'.
     */
    private String createDefaultMessage() {
        final String lastIntegrationMessage = (String) messageSupplier.getValue();
        if (lastIntegrationMessage != null) {
            return lastIntegrationMessage;
        }

        final String id = pullRequest.getChangeId().getKey();
        final PersonInfo creator = pullRequest.getAuthor();
        final String creatorName = creator.getName();
        final String creatorEmail = creator.getEmail();
        final Date creationTime = creator.getWhen();
        final BranchName source = pullRequest.getSourceBranch();
        final BranchName target = pullRequest.getTargetBranch();
        final ManifestFile manifest = pullRequest.getEntry().getFile();

        // the configured template may contain escaped line breaks
        String result = INTEGRATE_TEMPLATE.getValue()
                .replace("\\n", "\n")
                .replace("${id}", id)
                .replace("${source}", source.refName())
                .replace("${target}", target.refName());
        // A null creator name or email leaves that placeholder text in the message unchanged.
        if (creatorName != null) {
            result = result.replace("${creatorName}", creatorName);
        }
        if (creatorEmail != null) {
            result = result.replace("${creatorEmail}", creatorEmail);
        }
        // The creation time is formatted with the date-time format from the page source's date
        // format options.
        result = result.replace("${creationTime}", timeFormatter.getOptions().getDateTimeFormat().format(creationTime));
        // This substitution comes last, after the line-break conversion, so an escaped line break
        // inside the manifest content stays as typed.
        result = result.replace("${message}", manifest.getContent());

        return result;
    }

    /**
     * The message can be edited only while rebase is not selected.
     */
    private void updateCommitMessageEnabled() {
        commitMessageField.setEditorEnabled(!rebaseButton.isSelected());
    }

    /**
     * Example: source 'feature' and target 'main' give "Select how to integrate 'feature' into
     * 'main'."
     */
    private static String describeIntegration(@NotNull final RepoHandle pullRequest) {
        final StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append("Select how to integrate '");
        descriptionBuilder.append(pullRequest.getSourceBranch().getTitle());
        descriptionBuilder.append("' into '");
        descriptionBuilder.append(pullRequest.getTargetBranch().getTitle());
        descriptionBuilder.append("'.");
        return descriptionBuilder.toString();
    }
}
