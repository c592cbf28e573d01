/*
 * Settings panel for the compare options: it reuses the text settings panel for the nested
 * EditorSettings and adds a page with a word-split radio group and three checkboxes.
 * layoutControls builds those widgets from the current CompareEditorSettings values and registers
 * this panel as their listener. editorChanged sends each change to the matching setter, passing
 * the view so the setter can refresh it, and forwards any other widget to the base panel. The
 * static helpers wrap a CloneSession into a dialog task or a save action.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class CompareSettingsEditor extends EditorSettingsPanel {
    private final CompareEditorSettings compareSettings;
    private CheckboxField trimInnerCheckbox;
    private CheckboxField splitLeadingCheckbox;
    private CheckboxField coalesceCheckbox;
    private RadioGroup innerLineComparisonCombo;

    @NotNull
    public static UiAction createEditor(@NotNull SettingsHost host, @NotNull CloneSession session, @NotNull DialogParent dialogParent) {
        if (host == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else {
            // The factory casts the session's result to CompareEditorSettings, so the session must
            // hold that type.
            EditorSettingsTask task = new EditorSettingsTask(new CompareSettingsEditorFactory(session, host), dialogParent);
            if (task == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return task;
            }
        }
    }

    @NotNull
    public static UiAction createApplyAction(CloneSession session) {
        ApplySettingsAction action = new ApplySettingsAction(session);
        if (action == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return action;
        }
    }

    public CompareSettingsEditor(CompareEditorSettings settings, SettingsHost host) {
        // The base panel edits the nested text settings, and compareSettings holds the compare-specific
        // options.
        super(settings.getTextSettings(), host);
        this.compareSettings = settings;
    }

    @Override
    public void editorChanged(@NotNull CheckableEditor editor) {
        if (editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (editor == this.innerLineComparisonCombo) {
            // The cast holds because layoutControls adds only WordSplitMode options to this group.
            this.compareSettings.setInnerLineComparisonType((WordSplitMode)this.innerLineComparisonCombo.getValue(), this.view);
        } else if (editor == this.trimInnerCheckbox) {
            this.compareSettings.setTrimInnerLineChanges(this.trimInnerCheckbox.isChecked(), this.view);
        } else if (editor == this.splitLeadingCheckbox) {
            this.compareSettings.setSplitLeadingAndTrailing(this.splitLeadingCheckbox.isChecked(), this.view);
        } else if (editor == this.coalesceCheckbox) {
            this.compareSettings.setCoalesceNearbyChangeBlocks(this.coalesceCheckbox.isChecked(), this.view);
        } else {
            super.editorChanged(editor);
        }

    }

    /**
     * Must run before change events for these widgets reach editorChanged, because the fields they
     * are compared with are assigned here.
     */
    public void layoutControls(MnemonicAssigner assigner, Composite parent) {
        Composite outlined = WidgetFactory.createOutlinedComposite(parent);
        ItemGroup independent = new ItemGroup();
        this.innerLineComparisonCombo = RadioGroup.createSpacedRadioGroup(CompareOptionTexts.getInnerLineComparison(), independent, outlined);
        // The order of these calls is the order the options appear in the group.
        this.innerLineComparisonCombo.addOption(WordSplitMode.ALPHANUMERIC);
        this.innerLineComparisonCombo.addOption(WordSplitMode.CHARACTER);
        this.innerLineComparisonCombo.addOption(WordSplitMode.CPP);
        this.innerLineComparisonCombo.addOption(WordSplitMode.JAVA);
        this.innerLineComparisonCombo.addOption(WordSplitMode.OFF);
        // Shows the stored mode; the listener is attached only after this initial selection.
        this.innerLineComparisonCombo.selectValue(this.compareSettings.getInnerLineComparisonType());
        this.innerLineComparisonCombo.addListener(this);
        this.splitLeadingCheckbox = new CheckboxField("Split leading/trailing added or removed lines into separate blocks", outlined);
        this.splitLeadingCheckbox.setChecked(this.compareSettings.isSplitLeadingAndTrailing());
        this.splitLeadingCheckbox.addListener(this);
        this.coalesceCheckbox = new CheckboxField("Coalesce nearby change blocks", outlined);
        this.coalesceCheckbox.setChecked(this.compareSettings.isCoalesceNearbyChangeBlocks());
        this.coalesceCheckbox.addListener(this);
        this.trimInnerCheckbox = new CheckboxField(CompareOptionTexts.getTrimInnerLineEqualEnds(), outlined);
        this.trimInnerCheckbox.setChecked(this.compareSettings.isTrimInnerLineChanges());
        this.trimInnerCheckbox.addListener(this);
        // Mnemonics are handed out in this order, which is not the order the widgets are placed
        // in.
        this.innerLineComparisonCombo.applyStyle(assigner);
        this.trimInnerCheckbox.applyStyle(assigner);
        this.splitLeadingCheckbox.applyStyle(assigner);
        this.coalesceCheckbox.applyStyle(assigner);
        // The place calls below use indices of the tracks declared here, so adding or reordering a
        // widget means changing both.
        GridLayoutHelper h = GridLayoutHelper.createGrid(outlined);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addRowFixed(0, independent);
        h.addRowGrow();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.placeItemSpan(this.innerLineComparisonCombo, 0, 0, 2, 1);
        h.placeSpan(this.trimInnerCheckbox.getControl(), 3, 0, 1, 3);
        h.placeSpan(this.splitLeadingCheckbox.getControl(), 5, 0, 1, 3);
        h.placeSpan(this.coalesceCheckbox.getControl(), 7, 0, 1, 3);
    }
}
