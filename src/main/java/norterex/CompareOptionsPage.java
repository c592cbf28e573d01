/*
 * Builds a preferences page that combines an external diff tool panel with one checkbox for
 * comparing with the working tree, and moves their values to and from WorkingTreeCompareSettings.
 * The tool panel is created in the constructor, but the checkbox exists only after createControl.
 * So createControl must run before setup, loadOptions or saveOptions.
 */
package norterex;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CompareOptionsPage implements PageFactory {

	private final ExternalDiffToolPanel optionsPanel;

	private CheckboxField compareWithWorkingTree;

	public CompareOptionsPage(int accel, DialogParent owner) {
		// The left and right local-file specs become the default value specs offered by the tool
		// panel.
		var defaultValueSpecs = Arrays.asList(CompareCoordinator.leftLocalFileSpec, CompareCoordinator.rightLocalFileSpec);
		optionsPanel = new ExternalDiffToolPanel(owner, accel, defaultValueSpecs);
	}

	@Override
	public String getTitle() {
		return FileCompareStrings.getDiffToolsTitle();
	}

	@Override
	public @NotNull Control createControl(@NotNull Composite parent) {

		var panel = WidgetFactory.createOutlinedComposite(parent);
		var toolsGroup = optionsPanel.createControl(panel);
		compareWithWorkingTree = new CheckboxField("Compare with working tree, even if all changes are staged", panel);

		// One growing column: row 0 holds the tool group, row 1 is a section gap, and row 2 holds
		// the checkbox.
		var builder = GridLayoutHelper.createGrid(panel);
		builder.addColumnGrow();
		builder.addRowScaled();
		builder.addSectionGapRow();
		builder.addRowFixed();
		builder.place(toolsGroup, 0, 0);
		builder.placeEntry(compareWithWorkingTree, 2, 0);
		return panel;
	}

	@Override
	public void setup(@NotNull MnemonicAssigner assigner) {
		compareWithWorkingTree.applyStyle(assigner);
		optionsPanel.setFilter(assigner);
	}

	/**
	 * Settings go through the tool panel first, then the checkbox; saveOptions mirrors the same
	 * order.
	 */
	public void loadOptions(WorkingTreeCompareSettings settings) {
		optionsPanel.onSelectionChanged(settings);
		compareWithWorkingTree.setSelected(settings.hasIndex());
	}

	public void saveOptions(WorkingTreeCompareSettings settings) {
		optionsPanel.onDoubleClick(settings);
		settings.setCompareWithWorkingTree(compareWithWorkingTree.isChecked());
	}

}
