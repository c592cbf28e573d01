/*
 * Dialog that collects how a hotfix is finished: the commit/tag message, fetching, deleting the
 * branch, creating a version tag, merging to develop and pushing. createContent builds the
 * widgets, seeds them from stored settings and the pending message, and lays them out; checkEditor
 * validates the tag name whenever the tag checkbox or field changes. onAffirmation copies the
 * widget state into the package-visible fields and saves the preferences, and HotfixFinishStep
 * later reads those fields, so they hold meaningful values only after confirmation.
 * createOperation wraps the page and its two prompts in that step.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HotfixFinishPage extends ValidatedDialog implements EditorChecker
{
    @NotNull
    private final BranchName hotfixBranch;
    /**
     * Shared with the command and with HotfixFinishStep; defaultMessage reads it to pre-fill the
     * editor.
     */
    final ValueHolder2<String> pendingMessage;
    /**
     * Drives both the visibility and the default state of the fetch and push checkboxes.
     */
    private final boolean hasMergableBranched;
    @NotNull
    private final GitFlowConfig config;
    @NotNull
    private final TextOption messageEditor;
    @NotNull
    private final Settings settings;

    /**
     * Created in createContent; the develop checkbox and the tag name field may stay null
     * depending on ProviderChecker.
     */
    private CheckboxField deleteBranchCheckbox, fetchCheckbox, pushCheckbox, tagCheckbox;
    private TextEntryField tagNameField;
    private CheckboxField developCheckbox;

    /**
     * Snapshot of the choices taken in onAffirmation and read by HotfixFinishStep when it runs.
     */
    String savedMessage;
    boolean deleteBranchSelected;
    boolean fetchSelected;
    boolean pushSelected;
    boolean tagSelected;
    /**
     * Null when tagging is off or when there is no tag name field to read from.
     */
    @Nullable
    BranchName tagVersion;
    boolean developSelected;

    public HotfixFinishPage(@NotNull BranchName hotfixBranch, ValueHolder2<String> pendingMessage, boolean hasMergableBranches,
                            @NotNull GitFlowConfig config, @NotNull TextOption messageEditor, @Nullable String branchDesc,
                            @NotNull Settings settings, @NotNull WindowStateProvider windowStateProvider, @NotNull DialogParent parent)
    {
        // A branch description yields the title "Finish a hotfix"; a null one yields "Finish
        // current hotfix".
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "Finish " + (branchDesc != null ? "a" : "current") + " hotfix", buildDescription(branchDesc, config), Icons.getBugfixFinish(), parent);
        this.hotfixBranch = hotfixBranch;
        this.pendingMessage = pendingMessage;
        this.hasMergableBranched = hasMergableBranches;
        this.config = config;
        this.messageEditor = messageEditor;
        this.settings = settings;
        // Window state is stored under "hotfix.finish", with 550 by 380 as the size.
        setSettings("hotfix.finish", 550, 380, windowStateProvider);

        setTitle("Finish Hotfix");
        affirmativeAction().setName("Finish");
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2
    {
        // Only the tag checkbox and name field are registered with this checker, and only when the
        // field exists, so tagNameField is non-null here. An empty field, or a name whose tag ref
        // name fails isValidName, is rejected while the box is checked; with the box unchecked any
        // text passes.
        if (editor == tagCheckbox || editor == tagNameField)
        {
            String tag = tagNameField.getTextOrNull();
            if (tagCheckbox.isChecked() && (tag == null || !BranchName.isValidName(BranchName.tag(tag).refName())))
            {
                throw new ValidationException2("Please enter a valid tag name.");
            }
        }
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent)
    {
        Composite controls = WidgetFactory.createOutlinedComposite(parent);
        // swapPrefix may return null, in which case the message starts empty and the tag field has
        // no value.
        BranchName finishBranch = GitFlowOperations.swapPrefix(hotfixBranch, config);

        Control messageEditorControl = messageEditor.createCheckingControl(getLog(), null, controls);
        // A message left pending from an earlier run takes precedence over the generated default.
        messageEditor.setMessage(finishBranch != null ? defaultMessage(finishBranch) : "");

        Composite tagComposite = WidgetFactory.createOutlinedComposite(controls);

        fetchCheckbox = new CheckboxField("Fetch latest '" + config.getMasterBranch() + "' commits", controls);
        deleteBranchCheckbox = new CheckboxField("Delete hotfix branch", controls);
        // Merging to develop is offered only when canUseNetwork holds; with no checkbox,
        // developSelected ends up false.
        developCheckbox = ProviderChecker.canUseNetwork() ? new CheckboxField("Merge to develop", controls) : null;
                pushCheckbox = new CheckboxField("Push results and remove remote hotfix branch", controls);
        tagCheckbox = new CheckboxField(LabelFactory.withColon("Create version tag"), tagComposite);
        // Without this field, tagVersion stays null even when the tag checkbox is checked.
        tagNameField = ProviderChecker.canUseCache() ? new TextEntryField(null, false, tagComposite) : null;
        if (tagNameField != null)
        {
            tagNameField.setValue(finishBranch != null ? finishBranch.getTitle() : null);
            tagNameField.finish();
        }

        // The fetch option is not persisted: it is checked and shown exactly when merging is
        // allowed.
        fetchCheckbox.setChecked(hasMergableBranched);
        fetchCheckbox.setVisible(hasMergableBranched);
        deleteBranchCheckbox.setChecked(settings.getBoolean("hotfix.finish.deleteBranch", true));
        tagCheckbox.setChecked(settings.getBoolean("hotfix.finish.tag", true));
        if (developCheckbox != null)
        {
            developCheckbox.setChecked(settings.getBoolean("hotfix.finish.performDevelopOperations", true));
        }
        pushCheckbox.setVisible(hasMergableBranched);
        // Push follows the stored preference only when it is visible; otherwise it is unchecked
        // and hidden.
        pushCheckbox.setChecked(hasMergableBranched && settings.getBoolean("hotfix.finish.push", true));

        messageEditor.attachTo(layout);
        fetchCheckbox.applyStyle(layout);
        deleteBranchCheckbox.applyStyle(layout);
        tagCheckbox.applyStyle(layout);
        if (developCheckbox != null)
        {
            developCheckbox.applyStyle(layout);
        }
        pushCheckbox.applyStyle(layout);
        if (tagNameField != null)
        {
            // The name field is enabled only while the tag checkbox is checked, and both editors
            // are validated through checkEditor.
            EnablementRule.forSource(tagCheckbox, EnablementRule.forField(tagNameField));
            getLog().registerCheckingEditor(tagNameField, this);
            getLog().registerCheckingEditor(tagCheckbox, this);
        }

        // Tag row: the checkbox sits in a scaled column and the name field, when present, takes a
        // growing column after a padding column.
        GridLayoutHelper tagGrid = GridLayoutHelper.createGrid(tagComposite);
        tagGrid.addRowFixed();
        tagGrid.placeWithFlags(tagCheckbox.getControl(), 0, tagGrid.addColumnScaled(), false, true, false, false);
        if (tagNameField != null)
        {
            tagGrid.addColumnPadding();
            tagGrid.placeWithFlags(tagNameField.getLayoutControl(), 0, tagGrid.addColumnGrow(), false, true, false, true);
        }

        // The message editor gets the only scaled row, so it absorbs vertical resizing while each
        // checkbox row stays fixed.
        GridLayoutHelper grid = GridLayoutHelper.createGrid(controls);

        grid.addColumnGrow();
        grid.place(messageEditorControl, grid.addRowScaled(), 0);

        grid.addColumnFixed();
        grid.placeEntry(fetchCheckbox, grid.addRowFixed(), 0);
        grid.addColumnFixed();
        grid.placeEntry(deleteBranchCheckbox, grid.addRowFixed(), 0);
        grid.addColumnFixed();
        grid.place(tagComposite, grid.addRowFixed(), 0);
        if (developCheckbox != null)
        {
            grid.addColumnFixed();
            grid.placeEntry(developCheckbox, grid.addRowFixed(), 0);
        }
        grid.addColumnFixed();
        grid.placeEntry(pushCheckbox, grid.addRowFixed(), 0);

        return controls;
    }

    @Override
    protected void onAffirmation()
    {
        savedMessage = messageEditor.getMessage();
        fetchSelected = fetchCheckbox.isChecked();
        deleteBranchSelected = deleteBranchCheckbox.isChecked();
        tagSelected = tagCheckbox.isChecked();
        // BranchName.tag turns the typed name into a tag reference, the form checkEditor already
        // validated.
        tagVersion = tagSelected && tagNameField != null ? BranchName.tag(tagNameField.getTextOrNull()) : null;
        developSelected = developCheckbox != null && developCheckbox.isChecked();
        pushSelected = pushCheckbox.isChecked();
        settings.setBoolean("hotfix.finish.deleteBranch", deleteBranchSelected);
        settings.setBoolean("hotfix.finish.tag", tagSelected);
        settings.setBoolean("hotfix.finish.performDevelopOperations", developSelected);
        // A hidden push checkbox is always unchecked, so its state is saved only when visible to
        // keep the stored preference intact.
        if (pushCheckbox.isVisible())
        {
            settings.setBoolean("hotfix.finish.push", pushSelected);
        }
        // The parent runs only after every field has been captured, so the step never reads stale
        // values.
        super.onAffirmation();
    }

    public AbstractEnvironmentAction createOperation(GitRepoSnapshot repository, GitFlowConfig gitFlowConfig, BranchName hotfixBranch)
    {
        // Both prompts use this dialog's title and owner, so questions raised during the run
        // appear as part of the same operation.
        FastForwardPrompt context = new FastForwardPrompt(getTitle(), getOwner());
        OverwriteTagPrompt overwriteContext = new OverwriteTagPrompt(getTitle(), getOwner());
        return new HotfixFinishStep(this, repository, gitFlowConfig, hotfixBranch, context, overwriteContext);
    }

    private String defaultMessage(@NotNull BranchName featureBranch)
    {
        // A pending message wins; otherwise a branch titled 1.2.1 gets "Finish 1.2.1".
        String message = pendingMessage.getValue();
        if (message != null)
        {
            return message;
        }
        return "Finish " + featureBranch.getTitle();
    }

    private static String buildDescription(@Nullable String branchDesc, GitFlowConfig config)
    {
        // For description "hotfix/1.2.1", master "main" and develop "dev" this yields "Choose how
        // to finish the hotfix branch 'hotfix/1.2.1'. This operation will merge the hotfix into
        // the 'main' and 'dev' branches."
        StringBuilder description = new StringBuilder();
        description.append("Choose how to finish the ");
        if (branchDesc != null)
        {
            description.append("hotfix branch '");
            description.append(branchDesc);
            description.append("'");
        }
        else
        {
            description.append("current hotfix");
        }
        description.append(". This operation will merge the hotfix into the '");
        description.append(config.getMasterBranch());
        description.append("' and '");
        description.append(config.getDevelopBranch());
        description.append("' branches.");
        return description.toString();
    }
}
