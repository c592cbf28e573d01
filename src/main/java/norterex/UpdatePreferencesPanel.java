/*
 * Builds the update-check preferences page and moves values between its widgets and an
 * UpdateSettings. createControl creates three mutually exclusive mode radios, an info label, an
 * optional preview checkbox and an optional install-location group, then lays them out in a grid.
 * setup styles these widgets with a MnemonicAssigner. loadFrom selects widgets from the model, and
 * storeTo writes the selections back. The four constructor flags decide which optional widgets
 * exist and which are disabled, and the later methods test the optional fields for null before
 * using them.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences page for update checking; widgets exist only after createControl(Composite), and
 * loadFrom/storeTo must not be called before it.
 */
public final class UpdatePreferencesPanel implements PageFactory {

    /**
     * Enables the no-check radio. In loadFrom it also decides whether a stored NONE mode selects
     * that radio or falls back to auto-install.
     */
    private final boolean neverCheckForUpdates;
    /**
     * When true, all three mode radios are disabled and loadFrom puts a disabled notice in front
     * of the label text.
     */
    private final boolean systemPropertiesDisabled;
    /**
     * When false, createInstallOptions builds nothing and both install radios stay null.
     */
    private final boolean inPlaceUpdateSupported;
    /**
     * When false, previewCheckbox is never created and stays null.
     */
    private final boolean showPreviewOption;
    private RadioButtonField autoInstallRadio;
    private RadioButtonField checkAndReportRadio;
    private RadioButtonField noCheckRadio;
    private Label infoLabel;
    private CheckboxField previewCheckbox;
    /**
     * inPlaceRadio and lightweightRadio are created together in createInstallOptions, so they are
     * either both set or both null.
     */
    private RadioButtonField inPlaceRadio;
    private RadioButtonField lightweightRadio;

    public UpdatePreferencesPanel(boolean neverCheckForUpdates,
                                  boolean systemPropertiesDisabled,
                                  boolean inPlaceUpdateSupported,
                                  boolean showPreviewOption) {
        this.neverCheckForUpdates = neverCheckForUpdates;
        this.systemPropertiesDisabled = systemPropertiesDisabled;
        this.inPlaceUpdateSupported = inPlaceUpdateSupported;
        this.showPreviewOption = showPreviewOption;
    }

    @Override
    public String getTitle() {
        return AppLocations.getSecondaryPath() + " Updates";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        Composite composite = WidgetFactory.createOutlinedComposite(parent);

        // One SelectionGroup is shared by the three mode radios, so selecting one deselects the
        // others.
        SelectionGroup selectionGroup = new SelectionGroup();

        autoInstallRadio = new RadioButtonField("Automatically download and install updates", selectionGroup, composite);
        checkAndReportRadio = new RadioButtonField("Check and report new updates", selectionGroup, composite);
        noCheckRadio = new RadioButtonField("Do not check for new updates", selectionGroup, composite);

        // The no-check radio is enabled only when neverCheckForUpdates is true.
        noCheckRadio.setEnabled(this.neverCheckForUpdates);

        infoLabel = WidgetFactory.createLabel(composite);
        infoLabel.setFont(UiThread.getEventQueue().getSmallFont());

        // This runs after the line above, so the system-properties flag overrides it and disables
        // all three radios.
        if (systemPropertiesDisabled) {
            autoInstallRadio.setEnabled(false);
            checkAndReportRadio.setEnabled(false);
            noCheckRadio.setEnabled(false);
        }

        if (showPreviewOption) {
            previewCheckbox = new CheckboxField("For Preview versions, always check for the latest build", composite);
        }

        // It is built before the grid so that a null result, when in-place updates are
        // unsupported, simply skips its row below.
        Composite inPlaceOptions = createInstallOptions(composite);

        // Rows are added in display order. The preview and install rows are added only when their
        // widget exists, each after a section gap row.
        GridLayoutHelper helper = GridLayoutHelper.createGrid(composite);

        helper.addColumnSpacing();
        helper.addColumnGrow();
        helper.placeSpan(autoInstallRadio.getControl(), helper.addRowFixed(),0, 1, 2);

        helper.addColumnFixed();
        helper.placeSpan(checkAndReportRadio.getControl(), helper.addRowFixed(),0, 1, 2);

        helper.addColumnFixed();
        helper.placeSpan(noCheckRadio.getControl(), helper.addRowFixed(),0, 1, 2);

        helper.addSectionGapRow();
        helper.placeSpan(infoLabel, helper.addRowFixed(),0, 1, 2);

        if (previewCheckbox != null) {
            helper.addSectionGapRow();
            helper.placeEntrySpan(previewCheckbox, helper.addRowFixed(),0, 1, 2);
        }

        if (inPlaceOptions != null) {
            helper.addSectionGapRow();
            helper.placeSpan(inPlaceOptions, helper.addRowFixed(),0, 1, 2);
        }

        // The check keeps the @NotNull return contract; composite comes from
        // createOutlinedComposite.
        if (composite == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }

        return composite;
    }

    @Override
    public void setup(@NotNull MnemonicAssigner assigner) {
        if (assigner == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }

        // The mode radios are dereferenced without a check, so calling setup before createControl
        // throws NullPointerException.
        autoInstallRadio.applyStyle(assigner);
        checkAndReportRadio.applyStyle(assigner);
        noCheckRadio.applyStyle(assigner);

        if (previewCheckbox != null) {
            previewCheckbox.applyStyle(assigner);
        }

        if (inPlaceRadio != null && lightweightRadio != null) {
            inPlaceRadio.applyStyle(assigner);
            lightweightRadio.applyStyle(assigner);
        }
    }

    /**
     * Mode maps to a radio: DOWNLOAD selects auto-install and REPORT selects check-and-report.
     * NONE with neverCheckForUpdates false selects auto-install, so a following storeTo would save
     * DOWNLOAD, not NONE.
     */
    public void loadFrom(UpdateSettings model) {
        ActionMode mode = model.getMode();

        if (mode == ActionMode.DOWNLOAD) {
            autoInstallRadio.onSelected();
        } else if (mode == ActionMode.REPORT) {
            checkAndReportRadio.onSelected();
        } else {
            // Any mode other than the three handled values fails this assertion.
            Assertions.check(mode == ActionMode.NONE);

            if (neverCheckForUpdates) {
                noCheckRadio.onSelected();
            } else {
                autoInstallRadio.onSelected();
            }
        }

        // With no previous check time, the label keeps its current text.
        Date date = model.getPrevCheckTime();
        if (date != null) {
            // The date uses a LONG format with the US locale, whatever the user's locale is.
            infoLabel.setText(UpdateStrings.formatLastCheckMessage(date, DateFormat.getDateInstance(DateFormat.LONG, Locale.US)));
        }

        // The notice is placed in front of any last-check text already in the label.
        if (systemPropertiesDisabled) {
            infoLabel.setText("Update check has been disabled in the system properties. " + infoLabel.getText());
        }

        if (previewCheckbox != null) {
            previewCheckbox.setChecked(model.isPreviewAlwaysCheckForLatestBuild());
        }

        if (inPlaceRadio != null && lightweightRadio != null) {
            // true selects in-place; false selects the lightweight option.
            if (model.isUpgradeInstallation()) {
                inPlaceRadio.onSelected();
            } else {
                lightweightRadio.onSelected();
            }
        }
    }

    /**
     * Any selection other than the first two radios, including no selection at all, is saved as
     * NONE.
     */
    public void storeTo(UpdateSettings model) {
        if (autoInstallRadio.isSelected()) {
            model.setMode(ActionMode.DOWNLOAD);
        } else if (checkAndReportRadio.isSelected()) {
            model.setMode(ActionMode.REPORT);
        } else {
            model.setMode(ActionMode.NONE);
        }

        if (previewCheckbox != null) {
            model.setPreviewAlwaysCheckForLatestBuild(previewCheckbox.isChecked());
        }

        // Only inPlaceRadio is read: when the lightweight option is selected, the model stores
        // false.
        if (inPlaceRadio != null) {
            model.setUpgradeInstallation(inPlaceRadio.isSelected());
        }
    }

    /**
     * Returns null and leaves both install radios null when in-place updates are unsupported.
     * Otherwise the two radios get their own SelectionGroup, so this choice is independent of the
     * mode radios.
     */
    @Nullable
    private Composite createInstallOptions(Composite parent) {
        if (!inPlaceUpdateSupported) return null;

        Composite outerFrame = WidgetFactory.createOutlinedComposite(parent);;
        SelectionGroup installOptions = new SelectionGroup();
        inPlaceRadio = new RadioButtonField("Update " + AppLocations.getSecondaryPath() + " application in-place (may require administrator permissions)", installOptions, outerFrame);
        lightweightRadio = new RadioButtonField("Prefer light-weight updates stored in home directory", installOptions, outerFrame);

        GridLayoutHelper outerPacker = GridLayoutHelper.createGrid(outerFrame);

        outerPacker.addColumnSpacing();
        outerPacker.addColumnGrow();
        outerPacker.placeRefSpan(inPlaceRadio,outerPacker.addRowFixed(),0, 1, 2);
        outerPacker.addColumnFixed();
        outerPacker.placeRefSpan(lightweightRadio,outerPacker.addRowFixed(),0, 1, 2);

        outerPacker.addColumnFixed();
        outerPacker.placeWithFlags(TextControls.createLabel("Application can be updated manually in the About dialog", UiThread.getEventQueue().getSmallFont(), outerFrame),
                outerPacker.addRowFixed(), 1, true, true, true, false);

        return outerFrame;
    }
}
