/*
 * Wizard page that collects clone options: whether to include submodules, whether to fetch all
 * heads and tags or a single ref, how much history to fetch, which branch to check out, and an
 * optional hosting-provider panel. createControl builds and lays out the widgets and registers
 * this page as the checker for its editors. It must run before setRefs, performApply or
 * getRevealAction, which use its fields. setRefs fills the ref and branch lists,
 * updateEnabledState keeps dependent controls in step with the two "all" checkboxes, and
 * performApply turns the widget state into one setOpenOptions call on the wizard before running
 * the continuation.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneOptionsPage extends WizardPage implements EditorChecker {
    private final OpenRepositoryWizard operation;
    private final Settings settings;

    private final HostingProviders hostingProviders;

    private CheckboxField includeSubmodules;

    private CheckboxField fetchAllHeadsAndTags;
    private CheckboxField fetchAllCommits;
    private Control commitsLabel;
    private SpinnerField latestCommitsSpinner;

    private ComboBoxField fetchOnly;

    private SettingField checkoutBranch;

    private CardPanel branchStack;
    private Control branchContainer;

    private Map panelsByOption;
    private Control noteLabel;

    public CloneOptionsPage(@NotNull final OpenRepositoryWizard operation, @NotNull final Settings settings,
        @NotNull final HostingProviders hostingProviders) {
        super("Selection", operation);

        this.operation = operation;
        this.settings = settings;
        this.hostingProviders = hostingProviders;
    }

    @Override
    public void checkEditor(@NotNull final CheckableEditor editor) throws ValidationException2 {
        if ((editor == fetchOnly) && !fetchAllHeadsAndTags.isChecked()) {
            final String s = fetchOnly.getText();

            // The entered text is checked in its full form, so "heads/main" is tested as
            // "refs/heads/main".
            if ((s == null) || !BranchName.isValidName(toFullRefName(s))) {
                throw new ValidationException2("Please specify a valid ref to clone.");
            }
        } else if ((editor == latestCommitsSpinner) && !fetchAllCommits.isChecked()) {
            try {
                latestCommitsSpinner.getCommitCount();
            } catch (InvalidValueException ex) {
                throw new ValidationException2("Please enter a valid commit count.");
            }
        }
    }

    @Override
    public String getDescription() {
        return "Customize how and what to clone.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        includeSubmodules = new CheckboxField("Include Submodules", panel);

        fetchAllHeadsAndTags = new CheckboxField("Fetch all Heads and Tags", panel);
        fetchOnly = new ComboBoxField("Fetch Only", panel);

        noteLabel = TextControls.createLabel("Note: Pull or Fetch will not bring other refs, you will need to use " + RemoteTexts.fetchMoreName() + ".", UiThread.getEventQueue().getSmallFont(), panel);

        fetchAllCommits = new CheckboxField("Fetch all commits", panel);
        // The range is 1 to 9999. The start value is the last depth stored under "clone.depth", or
        // 1 when none is stored.
        latestCommitsSpinner = new SpinnerField("Fetch Only the Latest", panel, 1, 9999);
        latestCommitsSpinner.setValue(settings.getInt("clone.depth", 1));
        commitsLabel = WidgetFactory.createWrappedLabel("commits", panel);

        // This inner grid holds the all-commits checkbox and the spinner with its trailing
        // "commits" label; mainGrid later places it as a single span.
        final GridLayoutHelper grid = new GridLayoutHelper(panel);

        grid.addColumnSpacing();
        grid.addColumnScaled();
        grid.addColumnPadding();
        grid.addColumnScaled();
        grid.addColumnPadding();
        grid.addColumnScaled();

        final int row = grid.addRowFixed();

        grid.placeEntrySpan(fetchAllCommits, row, 0, 1, grid.lastColumnIndex());
        grid.addColumnFixed();
        grid.placeItem(latestCommitsSpinner, grid.addRowFixed(), 1);
        grid.placeWithFlags(commitsLabel, grid.lastRowIndex(), 5, false, true, false, true);

        checkoutBranch = new SettingField("Check Out Branch", panel);
        checkoutBranch.cachePreferredSize();

        final GridLayoutHelper checkoutGrid = GridLayoutHelper.gridFor(checkoutBranch);

        branchStack = new CardPanel(panel);
        branchContainer = WidgetFactory.createOutlinedComposite(branchStack);

        // The defaults fetch everything, so after the updateEnabledState call below the ref combo
        // and the depth spinner start disabled.
        includeSubmodules.setChecked(true);

        fetchAllHeadsAndTags.setChecked(true);
        fetchAllCommits.setChecked(true);

        final MnemonicAssigner mnemonics = MnemonicAssigner.create();

        includeSubmodules.applyStyle(mnemonics);

        fetchAllHeadsAndTags.applyStyle(mnemonics);
        fetchAllCommits.applyStyle(mnemonics);
        fetchOnly.applyStyle(mnemonics);

        latestCommitsSpinner.applyStyle(mnemonics);

        checkoutBranch.applyStyle(mnemonics);

        // Maps each provider UI to its card in branchStack; performApply and getRevealAction look
        // up cards through it.
        panelsByOption = new HashMap();

        // An enabled provider may have several configurations. Each configuration whose findAction
        // returns a UI gets its own card in branchStack; configurations without a UI are skipped.
        for (final RevisionOperations providerType : HostingProviders.getEnabledProviders()) {
            for (final Configuration configuration : (Set<Configuration>) hostingProviders.findSettings(providerType.getName(), (Class) null)) {
                final HostingProviderUi providerUi = providerType.findAction(configuration);

                if (providerUi == null) {
                    continue;
                }

                final Composite panelContent = providerUi.createPanel(branchStack, mnemonics);

                panelsByOption.put(providerUi, panelContent);
            }
        }

        // assign is called only after every field and every provider panel has been given this
        // assigner.
        mnemonics.assign();
        // The default branch card is shown first; the action returned by getRevealAction can
        // switch to a provider card later.
        branchStack.showCard(branchContainer);

        final EditorListener listener = editor -> updateEnabledState();

        fetchAllHeadsAndTags.addListener(listener);
        fetchAllCommits.addListener(listener);

        updateEnabledState();

        final CheckingEditorRegistry registry = getEditorRegistry();

        registry.registerCheckingEditor(includeSubmodules, this);

        registry.registerCheckingEditor(fetchAllHeadsAndTags, this);
        registry.registerCheckingEditor(fetchAllCommits, this);
        registry.registerCheckingEditor(latestCommitsSpinner, this);
        registry.registerCheckingEditor(fetchOnly, this);

        // Create grid.

        final GridLayoutHelper mainGrid = GridLayoutHelper.createGrid(panel);

        mainGrid.addColumnSpacing();
        mainGrid.addColumnScaled();
        mainGrid.addColumnPadding();
        mainGrid.addColumnGrow();
        mainGrid.placeEntrySpan(includeSubmodules, mainGrid.addRowFixed(), 0, 1, 4);
        mainGrid.addColumnFixed();
        mainGrid.placeGridSpan(checkoutGrid, mainGrid.addRowFixed(), 0, 1, 4);
        mainGrid.addColumnFixed();
        mainGrid.placeEntrySpan(fetchAllHeadsAndTags, mainGrid.addRowFixed(), 0, 1, 4);
        mainGrid.addColumnFixed();
        mainGrid.placeItem(fetchOnly, mainGrid.addRowFixed(), 1);
        mainGrid.addColumnFixed();
        mainGrid.place(noteLabel, mainGrid.addRowFixed(), 3);
        mainGrid.addColumnFixed();
        mainGrid.placeGridSpan(grid, mainGrid.addRowFixed(), 1, 1, 3);
        mainGrid.addSectionGapRow();
        mainGrid.placeSpan(branchStack, mainGrid.addRowFixed(), 0, 1, 4);

        return panel;
    }

    @Override
    protected void performApply(@NotNull final Runnable runnable) {
        // Stays null unless the visible card belongs to a provider. In that case the provider's
        // getIcon result is passed on as the provider options.
        EnvironmentCallback providerOptions = null;

        for (final HostingProviderUi providerUi : (Set<HostingProviderUi>) panelsByOption.keySet()) {
            if (branchStack.getCurrentCard() == panelsByOption.get(providerUi)) {
                providerOptions = providerUi.getIcon();
            }
        }

        final boolean withSubmodules = includeSubmodules.isChecked();

        // A null fetchRef means all heads and tags; otherwise the combo text is widened to a full
        // ref name.
        final BranchName fetchRef = fetchAllHeadsAndTags.isChecked()
            ? null
            : BranchName.of(toFullRefName(fetchOnly.getText()));

        final BranchName checkoutRef = checkoutBranch.getValue() != null ? BranchName.of(checkoutBranch.getValue()) : null;

        final int depth;

        // Depth 0 stands for full history and is used whenever either "all" box is checked. For
        // example, with both boxes unchecked and the spinner at 50, depth is 50.
        try {
            depth = (fetchAllHeadsAndTags.isChecked() || fetchAllCommits.isChecked())
                ? 0
                : latestCommitsSpinner.getCommitCount();
        } catch (final InvalidValueException ex) {
            // An unreadable count ends the apply without running the continuation.
            return;
        }

        // Only a real limit is stored, so a full-history clone leaves the previous spinner default
        // unchanged.
        if (depth > 0) {
            settings.setInt("clone.depth", depth);
        }

        operation.setOpenOptions(withSubmodules, fetchRef, checkoutRef, providerOptions, depth);

        runnable.run();
    }

    @NotNull
    public EdtResult getRevealAction(@NotNull final RemoteLocation location, @NotNull final DialogParent parent) {
        for (final HostingProviderUi providerUi : (Set<HostingProviderUi>) panelsByOption.keySet()) {
            if (providerUi.accepts(location, parent)) {
                final EdtResult result = ignored -> {
                    final Control control = (Control) panelsByOption.get(providerUi);

                    branchStack.showCard(control);
                };

                return result;
            }
        }

        final EdtResult result = ignored -> {
            branchStack.showCard(branchContainer);
        };

        return result;
    }

    /**
     * Fills the fetch-only combo with every ref minus its "refs/" prefix, and the checkout combo
     * with local branch names. For example, "refs/heads/feature" appears as "heads/feature" in the
     * first list and as "feature" in the second, while "refs/tags/v1" appears only as "tags/v1".
     * The preselected branch is the given one if it is local, else "master", else "develop", else
     * none.
     */
    public void setRefs(@NotNull final Collection collection, @Nullable final BranchName selected) {
        final List refNames = new ArrayList();
        final List localBranches = new ArrayList();

        for (final BranchName branch : (Collection<BranchName>) collection) {
            String s = branch.refName();

            if (branch.isBranch() && s.startsWith("refs/heads/")) {
                localBranches.add(s.substring("refs/heads/".length()));
            }

            if (s.startsWith("refs/")) {
                s = s.substring("refs/".length());
            }

            refNames.add(s);
        }

        refNames.sort(Comparisons.comparator);

        fetchOnly.setItems(refNames);

        String s = null;

        if (selected != null) {
            s = selected.refName();

            if (s.startsWith("refs/heads/")) {
                s = s.substring("refs/heads/".length());
            }
        }

        // A selection that is not a local branch, or no selection at all, falls through to the
        // master and develop defaults.
        if (!localBranches.contains(s)) {
            s = null;
        }

        if (s == null) {
            if (localBranches.contains("master")) {
                s = "master";
            } else if (localBranches.contains("develop")) {
                s = "develop";
            }
        }

        localBranches.sort(Comparisons.comparator);

        checkoutBranch.setItems(localBranches);

        if (s != null) {
            checkoutBranch.setText(s);
        }

        // Needed again because checkoutBranch is enabled only once it has items.
        updateEnabledState();
    }

    /**
     * Fetching a single ref enables the ref combo, the note and the all-commits box; the spinner
     * is enabled only when history is also limited. Checking out a branch is offered only when all
     * heads and tags are fetched and at least one local branch exists.
     */
    private void updateEnabledState() {
        final boolean allHeadsAndTags = fetchAllHeadsAndTags.isChecked();

        final boolean fetchSingleRef = !allHeadsAndTags;

        fetchOnly.setEnabled(fetchSingleRef);
        noteLabel.setVisible(fetchSingleRef);

        fetchAllCommits.setEnabled(fetchSingleRef);

        final boolean limitCommits = fetchSingleRef && !fetchAllCommits.isChecked();

        latestCommitsSpinner.setEnabled(limitCommits);
        commitsLabel.setVisible(limitCommits);

        checkoutBranch.setEnabled((checkoutBranch.getItemCount() > 0) && allHeadsAndTags);
    }

    /**
     * Adds "refs/" unless it is already there: "heads/main" becomes "refs/heads/main", while
     * "refs/tags/v1" is returned unchanged.
     */
    private static String toFullRefName(@NotNull final String s) {
        if (s.startsWith("refs/")) {
            return s;
        }

        return "refs/" + s;
    }
}
