/*
 * Preferences page for Git command behaviour. It combines a commit section from
 * CommitOptionsPanel, a stash section from StashOptions and a push section of its own.
 * createControl asks each section for its grid and stacks the grids under headings in one
 * two-column grid. setup, readConfig and writeConfig forward to the two section objects and handle
 * the push widgets directly. createControl must run first, because it creates the push widgets.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CommandsPage implements PageFactory {
    /**
     * Created in the constructor rather than in createControl. Each section builds its own grid
     * and loads and saves its own options object.
     */
    private final CommitOptionsPanel commitOptions;
    private final StashOptions stashOptions;

    private CheckboxField autoTrackNewBranches;
    private CheckboxField pushAllTags;

    private RadioField syncOrderChoice;

    private CheckboxField extraOption;

    public CommandsPage() {
        commitOptions = new CommitOptionsPanel();
        stashOptions = new StashOptions();
    }

    @Override
    public String getTitle() {
        return "Commands";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);
        final GridLayoutHelper commitGrid = commitOptions.createControl(panel);

        autoTrackNewBranches = new CheckboxField("Automatically set up tracking for new branches", panel);
        pushAllTags = new CheckboxField("Push all tags", panel);

        extraOption = new CheckboxField(PushTexts.allowModifyingPushedNote(), panel);

        // Two-choice radio for the order used by sync. Its boolean state is set with setSelected
        // and read back with isChecked, and both map to the same push-before-pull setting.
        syncOrderChoice = RadioField.create("Sync Command Order", "Push, then Pull", "Pull, then Push", true, panel);

        // A small grid holding only the radio field, so that it can be placed as one cell in the
        // push section.
        final GridLayoutHelper radioGrid = new GridLayoutHelper(panel);

        radioGrid.addColumnScaled();
        radioGrid.addColumnPadding();
        radioGrid.addColumnScaled();
        radioGrid.addRowFixed();
        radioGrid.placeItem(syncOrderChoice, 0, 0);

        final GridLayoutHelper stashGrid = stashOptions.createPanel(panel);
        final GridLayoutHelper mainGrid = GridLayoutHelper.createGrid(panel);

        // Two columns, a narrow spacing column and a growing one. Headings span both columns from
        // column 0, and section contents sit in column 1, so they appear indented under their
        // heading.
        mainGrid.addColumnSpacing();
        mainGrid.addColumnGrow();
        mainGrid.placeLabel(commitOptions.getTitle(), mainGrid.addRowFixed(), 0, 1, 2);
        mainGrid.addColumnFixed();
        mainGrid.placeGrid(commitGrid, mainGrid.addRowFixed(), 1);
        mainGrid.addSectionGapRow();

        mainGrid.placeLabel("Push", mainGrid.addRowFixed(), 0, 1, 2);
        mainGrid.addColumnFixed();
        mainGrid.placeEntry(autoTrackNewBranches, mainGrid.addRowFixed(), 1);
        mainGrid.addColumnFixed();
        mainGrid.placeEntry(pushAllTags, mainGrid.addRowFixed(), 1);
        mainGrid.addColumnFixed();
        mainGrid.placeEntry(extraOption, mainGrid.addRowFixed(), 1);
        mainGrid.addColumnFixed();
        mainGrid.placeGrid(radioGrid, mainGrid.addRowFixed(), 1);
        mainGrid.addSectionGapRow();

        mainGrid.placeLabel(stashOptions.getTitle(), mainGrid.addRowFixed(), 0, 1, 2);
        mainGrid.addColumnFixed();
        mainGrid.placeGrid(stashGrid, mainGrid.addRowFixed(), 1);
        mainGrid.addSectionGapRow();

        return panel;
    }

    @Override
    public void setup(@NotNull final MnemonicAssigner mnemonics) {
        commitOptions.applyTo(mnemonics);

        autoTrackNewBranches.applyStyle(mnemonics);
        pushAllTags.applyStyle(mnemonics);

        syncOrderChoice.applyStyle(mnemonics);

        extraOption.applyStyle(mnemonics);

        stashOptions.addListener(mnemonics);
    }

    public void readConfig(final GitSettings settings) {
        commitOptions.loadOptions(settings.getCommitOptions());

        autoTrackNewBranches.setChecked(settings.isAlwaysConfigureTracking());
        pushAllTags.setChecked(settings.isPushTags());

        syncOrderChoice.setSelected(settings.isSyncPushBeforePull());

        extraOption.setChecked(settings.isAllowModificationOfPushedHistory());

        stashOptions.loadSettings(settings.getStashOptions());
    }

    /**
     * Mirrors readConfig setting for setting, and passes the same option objects back to the
     * commit and stash sections.
     */
    public void writeConfig(final GitSettings settings) {
        commitOptions.saveOptions(settings.getCommitOptions());

        settings.setAlwaysConfigureTracking(autoTrackNewBranches.isChecked());
        settings.setPushTags(pushAllTags.isChecked());

        settings.setSyncPushBeforePull(syncOrderChoice.isChecked());

        settings.setAllowModificationOfPushedHistory(extraOption.isChecked());

        stashOptions.saveSettings(settings.getStashOptions());
    }
}
