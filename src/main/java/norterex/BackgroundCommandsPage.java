/*
 * Preferences page for background repository work. createControl builds five checkboxes and lays
 * them out, setup assigns their mnemonics, and readConfig and writeConfig move their states
 * between the widgets and GitSettings. createControl must run before the other methods, because it
 * creates the fields they use. The two fetch checkboxes hang off the remote-change checkbox
 * through an EnablementRule, and the garbage collector checkbox maps to a day interval rather than
 * to a flag.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class BackgroundCommandsPage implements PageFactory {
    private CheckboxField detectLocalChanges;
    private CheckboxField detectRemoteChanges;
    private CheckboxField closedFavorites;
    private CheckboxField openWhenIdle;
    private CheckboxField periodicGc;

    @Override
    public String getTitle() {
        return "Background Commands";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        detectLocalChanges = new CheckboxField("Detect local changes in closed 'favorite' repositories", panel);
        detectRemoteChanges = new CheckboxField("Detect remote changes", panel);

        closedFavorites = new CheckboxField("Closed 'favorite' repositories", panel);
        openWhenIdle = new CheckboxField("Open repositories when idle", panel);

        // detectRemoteChanges is the source rule for the two fetch targets, which are laid out
        // beneath it under the "Fetch" label.
        EnablementRule.forSource(detectRemoteChanges, EnablementRule.forField(closedFavorites),
            EnablementRule.forField(openWhenIdle));

        periodicGc = new CheckboxField("Periodically invoke Git's garbage collection when idle", panel);

        // Layout.

        final GridLayoutHelper helper = GridLayoutHelper.createGrid(panel);

        helper.addColumnSpacing();
        helper.addColumnSpacing();
        helper.addColumnScaled();
        helper.addColumnPadding();
        helper.addColumnGrow();

        // Section headings start in column 0 and span all five columns; the checkboxes start in
        // column 1, so they appear indented under their heading.
        helper.placeLabel("Local and Remote Changes", helper.addRowFixed(), 0, 1, 5);
        helper.addColumnFixed();

        helper.placeEntrySpan(detectLocalChanges, helper.addRowFixed(), 1, 1, 4);
        helper.addColumnFixed();

        helper.placeEntrySpan(detectRemoteChanges, helper.addRowFixed(), 1, 1, 4);
        helper.addColumnFixed();

        helper.placeWithFlags(LabelFactory.createLabel("Fetch", panel), helper.addRowFixed(), 2, false, true, false, true);

        helper.placeEntry(closedFavorites, helper.lastRowIndex(), 4);
        helper.addColumnFixed();

        helper.placeEntry(openWhenIdle, helper.addRowFixed(), 4);
        helper.addSectionGapRow();

        helper.placeLabel("Garbage Collector", helper.addRowFixed(), 0, 1, 5);
        helper.addColumnFixed();

        helper.placeEntrySpan(periodicGc, helper.addRowFixed(), 1, 1, 4);

        return panel;
    }

    @Override
    public void setup(@NotNull final MnemonicAssigner mnemonics) {
        detectLocalChanges.applyStyle(mnemonics);
        detectRemoteChanges.applyStyle(mnemonics);

        closedFavorites.applyStyle(mnemonics);
        openWhenIdle.applyStyle(mnemonics);
        periodicGc.applyStyle(mnemonics);
    }

    public void readConfig(final GitSettings settings) {
        detectLocalChanges.setChecked(settings.isBackgroundScan());
        detectRemoteChanges.setChecked(settings.isDirty());
        closedFavorites.setChecked(settings.isLocked());
        openWhenIdle.setChecked(settings.isBare());

        final GcSettings s = settings.getCleanupOptions();

        // Any positive interval shows as checked. For example, a stored interval of 3 days ticks
        // the box, and saving then writes 7.
        periodicGc.setChecked(s.getGcIntervalDays() > 0);
    }

    public void writeConfig(final GitSettings settings) {
        settings.setBackgroundScan(detectLocalChanges.isChecked());

        final boolean detectRemote = detectRemoteChanges.isChecked();

        settings.setBackgroundPoll(detectRemote);

        // When remote detection is off, the two fetch settings keep their stored values instead of
        // being overwritten.
        if (detectRemote) {
            settings.setBackgroundFetchClosed(closedFavorites.isChecked());
            settings.setBackgroundFetchOpen(openWhenIdle.isChecked());
        }

        final GcSettings s = settings.getCleanupOptions();

        // Checked means a fixed 7-day interval and unchecked means 0, which readConfig reads back
        // as unchecked.
        s.setGcIntervalDays(periodicGc.isChecked() ? 7 : 0);
    }
}
