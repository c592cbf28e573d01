/*
 * Collects the options for finishing a release branch and keeps them in package-visible fields for
 * the operation that runs later. The constructor builds the title and description. createContent
 * builds the message editor, the fetch, delete, tag and push boxes and the optional tag name
 * field, seeded from Settings and the shared tagName holder. checkEditor validates the tag name
 * while it is edited, and onAffirmation copies widget values into the fields and stores
 * preferences. createOperation then wraps the dialog in a FinishReleaseOperation that reads those
 * fields when it runs.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FinishReleaseDialog extends ValidatedDialog implements EditorChecker {

    private final BranchName releaseBranch;
    /**
     * Shared with FinishReleaseHandler and FinishReleaseOperation: defaultMessage pre-fills the
     * message from it, and it holds the last submitted message while the finish runs.
     */
    final ValueHolder2 tagName;
    /**
     * When false, the fetch and push boxes start unchecked and disabled.
     */
    private final boolean enabled;
    private final GitFlowConfig repository;
    private final TextOption messageEditor;
    private final Settings settings;

    private CheckboxField fetchBox;
    private CheckboxField deleteBranchBox;
    private CheckboxField tagBox;
    private TextEntryField tagNameField;
    private CheckboxField pushBox;

    /**
     * The fields below stay unset until onAffirmation fills them, and FinishReleaseOperation reads
     * them directly.
     */
    String commitMessage;
    boolean fetch;
    boolean deleteBranch;
    boolean tag;
    BranchName tagBranch;
    boolean push;

    public FinishReleaseDialog(@NotNull final BranchName releaseBranch,
                               @NotNull final ValueHolder2 tagName,
                               final boolean enabled,
                               @NotNull final GitFlowConfig repository,
                               @NotNull final TextOption messageEditor,
                               @Nullable final String releaseName,
                               @NotNull final Settings settings,
                               @NotNull final WindowStateProvider windowState,
                               @NotNull final DialogParent parent) {
        super(268437616,
            "Finish " + (releaseName != null ? "a" : "current") + " release",
              buildDescription(releaseName, repository), null, parent);
        this.releaseBranch = releaseBranch;
        this.tagName = tagName;
        this.enabled = enabled;
        this.repository = repository;
        this.messageEditor = messageEditor;
        this.settings = settings;

        setSettings("release.finish", 550, 380, windowState);
        setTitle("Finish Release");
        affirmativeAction().setName("Finish");
    }

    @Override
    public void checkEditor(@NotNull final CheckableEditor editor) throws ValidationException2 {
        // Runs for edits of either widget, so toggling the tag box re-checks the name as well;
        // edits from any other editor are not checked here.
        if (editor == tagBox || editor == tagNameField) {
            final String name = tagNameField.getTextOrNull();
            // The name must be non-null and still valid after BranchName.tag normalises it.
            if (tagBox.isChecked() && (name == null || !BranchName.isValidName(BranchName.tag(name).refName()))) {
                throw new ValidationException2("Please enter a valid tag name.");
            }
        }
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        final Composite main = WidgetFactory.createOutlinedComposite(parent);

        final BranchName shortName = GitFlowOperations.renamePrefix(releaseBranch, repository);

        final Control commitMessage = messageEditor.createCheckingControl(getLog(), null, main);
        // Prefers the message held in tagName, so after a finish that threw, the last entered
        // message is offered again; otherwise the message is 'Finish ' plus the short name's
        // title.
        messageEditor.setMessage(defaultMessage(shortName));

        final Composite tagOptions = WidgetFactory.createOutlinedComposite(main);
        fetchBox = new CheckboxField("Fetch latest '" + repository.getDevelopBranch() + "' and '" + repository.getMasterBranch() + "' commits", main);
        deleteBranchBox = new CheckboxField("Delete release branch", main);
        pushBox = new CheckboxField("Push results and remove remote release branch", main);

        tagBox = new CheckboxField("Create version tag", tagOptions);
        // Without cache support there is no tag name field: the tag box still shows, but no name
        // is validated and tagBranch stays null.
        tagNameField = ProviderChecker.canUseCache() ? new TextEntryField("", false, tagOptions) : null;

        if (tagNameField != null) {
            tagNameField.setValue(shortName.getTitle());
            tagNameField.finish();
        }

        fetchBox.setChecked(enabled);
        fetchBox.setEnabled(enabled);
        deleteBranchBox.setChecked(settings.getBoolean("release.finish.deleteBranch", true));
        tagBox.setChecked(settings.getBoolean("release.finish.tag", true));
        pushBox.setEnabled(enabled);
        // Push is checked only when enabled and the stored preference are both true; for example,
        // enabled false with a stored true leaves it unchecked.
        pushBox.setChecked(enabled && settings.getBoolean("release.finish.push", true));

        messageEditor.attachTo(layout);
        fetchBox.applyStyle(layout);
        deleteBranchBox.applyStyle(layout);
        tagBox.applyStyle(layout);
        pushBox.applyStyle(layout);

        if (tagNameField != null) {
            // Rules and checks are set up only when the name field exists, because checkEditor
            // dereferences it.
            EnablementRule.forSource(tagBox, EnablementRule.forField(tagNameField));
            getLog().registerCheckingEditor(tagBox, this);
            getLog().registerCheckingEditor(tagNameField, this);
        }

        // The tag options form one fixed row, with the tag box in column 0 and, when present, the
        // name field in column 1.
        final GridLayoutHelper tagsHelper = GridLayoutHelper.createGrid(tagOptions);
        tagsHelper.addColumnScaled();
        tagsHelper.addColumnScaled();
        tagsHelper.addColumnMargin();
        tagsHelper.addColumnGrow();
        tagsHelper.addRowFixed();
        tagsHelper.placeEntry(tagBox, 0, 0);
        if (tagNameField != null) {
            tagsHelper.placeItem(tagNameField, 0, 1);
        }

        // The main grid stacks the message editor in a scaled row, then fixed rows for fetch,
        // delete, the tag options and push.
        final GridLayoutHelper mainHelper = GridLayoutHelper.createGrid(main);
        mainHelper.addColumnGrow();
        mainHelper.place(commitMessage, mainHelper.addRowScaled(), 0);
        mainHelper.addColumnFixed();
        mainHelper.placeEntry(fetchBox, mainHelper.addRowFixed(), 0);
        mainHelper.addColumnFixed();
        mainHelper.placeEntry(deleteBranchBox, mainHelper.addRowFixed(), 0);
        mainHelper.addColumnFixed();
        mainHelper.place(tagOptions, mainHelper.addRowFixed(), 0);
        mainHelper.addColumnFixed();
        mainHelper.placeEntry(pushBox, mainHelper.addRowFixed(), 0);

        return main;
    }

    @Override
    protected void onAffirmation() {
        commitMessage = messageEditor.getMessage();
        fetch = fetchBox.isChecked();
        deleteBranch = deleteBranchBox.isChecked();
        tag = tagBox.isChecked();
        // tagBranch is null unless tagging was chosen and the name field exists.
        tagBranch = tag && tagNameField != null ? BranchName.tag(tagNameField.getRequiredText()) : null;
        push = pushBox.isChecked();
        settings.setBoolean("release.finish.deleteBranch", deleteBranch);
        settings.setBoolean("release.finish.tag", tag);
        // A disabled push box was forced off in createContent, so its value is not saved and the
        // stored preference survives for the next enabled finish.
        if (pushBox.isEnabled()) {
            settings.setBoolean("release.finish.push", push);
        }
        // Values are read before super.onAffirmation(), which may close the dialog and dispose the widgets.
        super.onAffirmation();
    }

    public AbstractEnvironmentAction createOperation(GitRepoSnapshot repository2, GitFlowConfig repository,
                                                     BranchName branch) {
        // The dialog itself is passed so the operation can read the chosen options and update
        // tagName; both prompts get this dialog's title and owner.
        final FastForwardPrompt runner = new FastForwardPrompt(getTitle(), getOwner());
        final OverwriteTagPrompt operation = new OverwriteTagPrompt(getTitle(), getOwner());
        return new FinishReleaseOperation(this, repository2, repository, branch, runner, operation);
    }

    private String defaultMessage(final BranchName shortName) {
        final String message = (String) tagName.getValue();
        if (message != null) {
            return message;
        }
        return "Finish " + shortName.getTitle();
    }

    /**
     * Example: for releaseName '1.0' and config branches M and D the result is "Choose how to
     * finish the release branch '1.0'. This operation will merge the current release into the 'M'
     * and 'D' branches."; with null it says "the current release" instead.
     */
    private static String buildDescription(@Nullable final String releaseName, final GitFlowConfig repository) {
        final StringBuilder result = new StringBuilder();

        result.append("Choose how to finish the ");
        if (releaseName != null) {
            result.append("release branch '").append(releaseName).append("'");
        } else {
            result.append("current release");
        }
        result.append(". This operation will merge the current release into the '");
        result.append(repository.getMasterBranch());
        result.append("' and '");
        result.append(repository.getDevelopBranch());
        result.append("' branches.");

        return result.toString();
    }

}
