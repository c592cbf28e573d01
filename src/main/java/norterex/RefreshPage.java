/*
 * Preferences page for working-tree refresh: rename detection with two dependent options,
 * EOL-aware change detection, and refreshing while in the background. createControl builds and
 * lays out the five checkboxes, setup assigns their mnemonics, and readConfig and writeConfig copy
 * each box to and from its own GitSettings property through one getter and setter pair per box.
 * createControl must run before the other methods, because it creates the fields they use.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class RefreshPage implements PageFactory {
    private CheckboxField detectRenames;
    private CheckboxField detectRenamesUntracked;
    private CheckboxField warnSlowRename;

    private CheckboxField distinguishContentEol;

    private CheckboxField refreshWhileInBackground;

    @Override
    public String getTitle() {
        return "Refresh";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        detectRenames =
            new CheckboxField("Detect renames (for added and removed files, as command line Git does)", panel);
        detectRenamesUntracked = new CheckboxField("Also detect renames for untracked and missing files", panel);
        warnSlowRename = new CheckboxField("Warn for slow rename detection", panel);

        distinguishContentEol =
            new CheckboxField("Distinguish between content and EOL-only changes (slightly more expensive)", panel);

        refreshWhileInBackground =
            new CheckboxField("Refresh file system also while " + AppLocations.getSecondaryPath() +
                " is in background", panel);

        // detectRenames is the source rule for the untracked and warning options, which are the
        // only boxes placed in the indented column.
        EnablementRule.forSource(detectRenames, EnablementRule.forField(detectRenamesUntracked),
            EnablementRule.forField(warnSlowRename));

        final GridLayoutHelper helper = GridLayoutHelper.createGrid(panel);

        // A spacing column followed by a growing column. Top-level boxes span both columns, the
        // dependent boxes sit in column 1, and section gaps separate the three groups.
        helper.addColumnSpacing();
        helper.addColumnGrow();
        helper.placeSpan(detectRenames.getControl(), helper.addRowFixed(), 0, 1, 2);
        helper.addColumnFixed();
        helper.place(detectRenamesUntracked.getControl(), helper.addRowFixed(), 1);
        helper.addColumnFixed();
        helper.place(warnSlowRename.getControl(), helper.addRowFixed(), 1);
        helper.addSectionGapRow();
        helper.placeSpan(distinguishContentEol.getControl(), helper.addRowFixed(), 0, 1, 2);
        helper.addSectionGapRow();
        helper.placeSpan(refreshWhileInBackground.getControl(), helper.addRowFixed(), 0, 1, 2);

        return panel;
    }

    @Override
    public void setup(@NotNull final MnemonicAssigner mnemonics) {
        detectRenames.applyStyle(mnemonics);
        detectRenamesUntracked.applyStyle(mnemonics);
        warnSlowRename.applyStyle(mnemonics);

        distinguishContentEol.applyStyle(mnemonics);

        refreshWhileInBackground.applyStyle(mnemonics);
    }

    public void readConfig(final GitSettings settings) {
        detectRenames.setChecked(settings.getRefreshRenameDetection());
        detectRenamesUntracked.setChecked(settings.getRefreshRenameDetectionUntrackedMissing());
        warnSlowRename.setChecked(settings.getRefreshRenameDetectionWarnings());

        distinguishContentEol.setChecked(settings.getRefreshInspectEols());

        refreshWhileInBackground.setChecked(settings.getBackgroundRefreshing());
    }

    public void writeConfig(final GitSettings settings) {
        settings.setRefreshRenameDetection(detectRenames.isChecked());
        settings.setRefreshRenameDetectionUntrackedMissing(detectRenamesUntracked.isChecked());
        settings.setRefreshRenameDetectionWarnings(warnSlowRename.isChecked());

        settings.setRefreshInspectEols(distinguishContentEol.isChecked());
        settings.setBackgroundRefreshing(refreshWhileInBackground.isChecked());
    }
}
