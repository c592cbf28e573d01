/*
 * Dialog that asks how develop commits reach a feature branch: merge or rebase, and whether to
 * fetch first. Radio buttons for merge and rebase appear only when ProviderChecker.canUseRemote
 * holds; otherwise only the fetch option is shown. onAffirmation stores the choices in
 * rebaseSelected and fetchSelected, which IntegrateDevelopStep reads when it runs, and
 * createOperation builds that step.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IntegrateDevelopPage extends ValidatedDialog
{
    /**
     * When false, the fetch checkbox is hidden and unchecked, so fetchSelected ends up false.
     */
    private final boolean canFetch;
    /**
     * A non-null text becomes the label under the rebase option and disables it, forcing merge.
     */
    @Nullable
    private final String additionalDescription;
    /**
     * Pre-selects rebase, but only while rebasing is not blocked by additionalDescription.
     */
    private final boolean suggestRebase;
    @NotNull
    private final GitFlowConfig gitFlowConfig;

    private RadioButtonField rebaseCheckbox;
    private CheckboxField fetchCheckbox;

    boolean rebaseSelected;
    boolean fetchSelected;

    public IntegrateDevelopPage(boolean canFetch, @Nullable String additionalDescription, boolean suggestRebase, @Nullable String branchDesc,
                                @NotNull GitFlowConfig gitFlowConfig, @NotNull DialogParent parent)
    {
        // The description mentions "Merge or rebase" only when canUseRemote holds, matching
        // whether the radio buttons are built.
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "Integrate commits from '" + gitFlowConfig.getDevelopBranch() + "'", buildDescription(branchDesc, ProviderChecker.canUseRemote()), null, parent);
        this.canFetch = canFetch;
        this.additionalDescription = additionalDescription;
        this.suggestRebase = suggestRebase;
        this.gitFlowConfig = gitFlowConfig;

        setTitle("Integrate Develop");
        affirmativeAction().setName("Integrate");
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent)
    {
        Composite controls = WidgetFactory.createOutlinedComposite(parent);
        RadioButtonField mergeCheckbox;

        if (ProviderChecker.canUseRemote())
        {
            SelectionGroup group = new SelectionGroup();
            mergeCheckbox = new RadioButtonField("Merge from '" + gitFlowConfig.getDevelopBranch() + "'", group, controls);
            LabelledDecorator store = new LabelledDecorator();
            rebaseCheckbox = new RadioButtonField("Rebase current feature onto '" + gitFlowConfig.getDevelopBranch() + "'", group, store, controls);
            if (additionalDescription != null)
            {
                store.setLabelText(additionalDescription);
            }
            // Rebase can be picked only when no explanatory text was supplied.
            rebaseCheckbox.setEnabled(additionalDescription == null);

            // If rebase is suggested but disabled, merge is selected instead, so a disabled option
            // is never the active one.
            if (suggestRebase && (additionalDescription == null))
            {
                rebaseCheckbox.onSelected();
            }
            else
            {
                mergeCheckbox.onSelected();
            }
            mergeCheckbox.applyStyle(layout);
            rebaseCheckbox.applyStyle(layout);
        }
        else
        {
            mergeCheckbox = null;
            rebaseCheckbox = null;
        }

        // Fetch is shown and pre-checked exactly when canFetch is true; the user's choice is not
        // persisted.
        fetchCheckbox = new CheckboxField("Fetch latest '" + gitFlowConfig.getDevelopBranch() + "' commits from remote repository", controls);
        fetchCheckbox.applyStyle(layout);
        fetchCheckbox.setVisible(canFetch);
        fetchCheckbox.setChecked(canFetch);

        GridLayoutHelper grid = GridLayoutHelper.createGrid(controls);
        grid.addColumnGrow();
        if (mergeCheckbox != null)
        {
            // Both radio buttons are created together, so a merge button implies a rebase button.
            Assertions.check(rebaseCheckbox != null);
            grid.placeRef(mergeCheckbox, grid.addRowFixed(), 0);
            grid.addColumnFixed();
            grid.placeRef(rebaseCheckbox, grid.addRowFixed(), 0);
            // A section gap separates the strategy choice from the fetch option.
            grid.addSectionGapRow();
        }
        grid.placeEntry(fetchCheckbox, grid.addRowFixed(), 0);

        return controls;
    }

    @Override
    protected void onAffirmation()
    {
        // without a merge option, rebasing is the only way to integrate
        rebaseSelected = rebaseCheckbox == null || rebaseCheckbox.isSelected();
        fetchSelected = fetchCheckbox.isChecked();
        super.onAffirmation();
    }

    /**
     * The step reads this page's fields when it runs, so it should run only after the dialog has
     * been confirmed.
     */
    public AbstractEnvironmentAction createOperation(RepositoryRoot repository, BranchName currentBranch, StashSettingsProvider stashSettingsProvider, DialogParent parent)
    {
        return new IntegrateDevelopStep(this, repository, gitFlowConfig, currentBranch, parent, stashSettingsProvider);
    }

    /**
     * For description "feature/login" with merging possible this yields "Merge or rebase commits
     * from the main development line to the feature branch 'feature/login'."
     */
    private static String buildDescription(@Nullable String branchDesc, boolean canMerge)
    {
        StringBuilder description = new StringBuilder();
        if (canMerge)
        {
            description.append("Merge or rebase");
        }
        else
        {
            description.append("Rebase");
        }
        description.append(" commits from the main development line to the ");
        if (branchDesc != null)
        {
            description.append("feature branch '");
            description.append(branchDesc);
            description.append("'");
        }
        else
        {
            description.append("current feature");
        }
        description.append(".");
        return description.toString();
    }
}
