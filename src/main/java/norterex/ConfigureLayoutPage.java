/*
 * Wizard page where the user chooses how a submodule is cloned: completely or as a snapshot from
 * the original location, or completely with tags and branches from a replacement location.
 * createControl builds the widgets and the grid, and setTargets must run after it, because it
 * writes into those widgets and picks the initially selected radio button. The wizard reads the
 * choice back through isSnapshotSelected, isOptionChecked and getSelectedTarget.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConfigureLayoutPage extends WizardPage {
    private RepoLocation originalTarget;
    private RepoLocation newTarget;
    private RadioButtonField completeCloneButton;
    private RadioButtonField snapshotButton;
    private ReadOnlyTextField oldUrlField;
    private RadioButtonField completeWithTagsButton;
    private ReadOnlyTextField newUrlField;
    private CheckboxField optionCheckbox;

    public ConfigureLayoutPage(@NotNull SubmoduleWizard wizard) {
        super("Configure Layout", wizard);
    }

    @Override
    public String getDescription() {
        return "Select whether to clone the submodule completely or have only a snapshot-clone.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        MnemonicAssigner mnemonics = MnemonicAssigner.create();
        Composite composite = WidgetFactory.createOutlinedComposite(parent);
        // All three radio buttons are created in this one selection group.
        SelectionGroup selectionGroup = new SelectionGroup();
        this.oldUrlField = ReadOnlyTextField.createReadOnlyTextWithStyle("Clone", composite);
        this.completeCloneButton = new RadioButtonField("Completely", selectionGroup, composite);
        this.completeCloneButton.applyStyle(mnemonics);
        this.snapshotButton = new RadioButtonField("Snapshot (quick, read-only functionality)", selectionGroup, composite);
        this.snapshotButton.applyStyle(mnemonics);
        this.newUrlField = ReadOnlyTextField.createReadOnlyTextWithStyle("Clone", composite);
        this.completeWithTagsButton = new RadioButtonField("Completely, including tags and branches", selectionGroup, composite);
        this.completeWithTagsButton.applyStyle(mnemonics);
        this.optionCheckbox = new CheckboxField(SubmoduleTexts.pullSingleTitle(), composite);
        this.optionCheckbox.applyStyle(mnemonics);
        // The extra option starts checked, so isOptionChecked reports true unless the user clears
        // it.
        this.optionCheckbox.setChecked(true);
        // Columns and rows are declared in a fixed order here, and the placements below address
        // them by row indices 0 to 10 and column indices 0 to 3, so any change to this sequence
        // must be matched in those indices.
        GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
        h.addColumnSpacing();
        h.addColumnWeighted();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addColumnFixed();
        h.addRowFixed();
        h.addSectionGapRow();
        h.addRowFixed();
        // The first URL row and the two radio buttons under it form the original-location block;
        // the second URL row and the tags button form the replacement block.
        h.placeFull(this.oldUrlField.getLabelControl(), 0, 0, 1, 2, false, true, false, false);
        h.placeWithFlags(this.oldUrlField.getTextControl(), 0, 3, false, true, false, true);
        h.placeRefSpan(this.completeCloneButton, 2, 1, 1, 3);
        h.placeRefSpan(this.snapshotButton, 4, 1, 1, 3);
        h.placeFull(this.newUrlField.getLabelControl(), 6, 0, 1, 2, false, true, false, false);
        h.placeWithFlags(this.newUrlField.getTextControl(), 6, 3, false, true, false, true);
        h.placeRefSpan(this.completeWithTagsButton, 8, 1, 1, 3);
        h.placeEntrySpan(this.optionCheckbox, 10, 0, 1, 4);
        // Runs only after every control has been passed to applyStyle with this assigner.
        mnemonics.assign();
        return composite;
    }

    public boolean isSnapshotSelected() {
        return this.snapshotButton.isSelected();
    }

    public boolean isOptionChecked() {
        // The null check lets the wizard call this before createControl has run; it then returns
        // false.
        return this.optionCheckbox != null && this.optionCheckbox.isChecked();
    }

    public RepoLocation getSelectedTarget() {
        // Returns the replacement target only when the tags-and-branches button exists and is
        // selected; in every other case, including before createControl, it returns the original
        // target.
        return this.completeWithTagsButton != null && this.completeWithTagsButton.isSelected() ? this.newTarget : this.originalTarget;
    }

    public void setTargets(RepoLocation original, RepoLocation replacement, boolean enableCompleteButton, boolean completeWithTagsByDefault) {
        this.originalTarget = original;
        this.newTarget = replacement;
        // original must not be null, because its storage target is written into the first URL
        // field.
        this.oldUrlField.setText(original.getStorage().getTarget().toString());
        // With no replacement, the second URL field and the tags-and-branches button are disabled,
        // so only the original-location choices stay usable.
        if (replacement == null) {
            this.newUrlField.setEnabled(false);
            this.completeWithTagsButton.setEnabled(false);
        } else {
            this.newUrlField.setText(replacement.getStorage().getTarget().toString());
        }

        // When enableCompleteButton is true, snapshot is selected and both complete options are
        // disabled, whatever the other arguments say.
        if (enableCompleteButton) {
            this.snapshotButton.onSelected();
            this.completeWithTagsButton.setEnabled(false);
            this.completeCloneButton.setEnabled(false);
        } else if (completeWithTagsByDefault && replacement != null) {
            this.completeWithTagsButton.onSelected();
        } else {
            this.completeCloneButton.onSelected();
        }

    }
}
