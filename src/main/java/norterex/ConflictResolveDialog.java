/*
 * Shows a dialog that asks which content to use for conflicted files and whether to stage them
 * afterwards. availableChoices decides which radio options are enabled, and stagingChoices decides
 * whether the stage checkbox may be changed. Every change fires editorChanged, which keeps the
 * checkbox in step with the chosen option and remembers the user's own staging preference. On
 * confirmation the chosen value and the checkbox state are copied into fields that callers read
 * through the getters.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ConflictResolveDialog extends OptionDialog implements EditorListener {
	private final ConflictLabels conflictFiles;
	/**
	 * Choices the radio group enables; CONFLICT_SOLVER is only added as an option when this set
	 * contains it.
	 */
	private final Set availableChoices;
	/**
	 * Choices for which staging is optional; for any other choice the checkbox is disabled and
	 * forced on.
	 */
	private final Set stagingChoices;

	private RadioGroup choiceRadio;
	private CheckboxField stageCheckbox;

	/**
	 * The user's staging preference, which starts as true and is restored whenever a choice from
	 * stagingChoices is selected again.
	 */
	private boolean stageFile = true;
	private ConflictResolveChoice resolveChoice;

	public ConflictResolveDialog(
			@NotNull ConflictLabels conflictFiles,
			@NotNull Set availableChoices,
			@NotNull Set stagingChoices,
			@NotNull DialogParent parent)
	{
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "Resolve Conflict",
				"Select which content to use for the resolved file(s).", parent);

		this.conflictFiles = conflictFiles;
		this.availableChoices = availableChoices;
		this.stagingChoices = stagingChoices;

		setTitle(ResolveTexts.resolveName());
		affirmativeAction().setName(ResolveTexts.resolveTitle());
	}

	@Override
	public void editorChanged(@NotNull CheckableEditor editor) {
		// Checkbox changes are recorded only while the box is enabled, so the forced tick shown
		// for non-staging choices does not overwrite the stored preference.
		if (editor == choiceRadio)
			openShell();
		else if (editor == stageCheckbox && stageCheckbox.isEnabled())
			stageFile = stageCheckbox.isChecked();
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		ItemGroup group = new ItemGroup();

		choiceRadio = RadioGroup.createSpacedRadioGroup(ResolveTexts.contentName(), group, content);
		choiceRadio.addOption(ResolveTexts.leaveAsIsName(), ConflictResolveChoice.ASIS);
		choiceRadio.addOption(ResolveTexts.setToPrefix() + conflictFiles.primaryLabel(true), ConflictResolveChoice.OURS);
		choiceRadio.addOption(ResolveTexts.setToPrefix() + conflictFiles.secondaryLabel(true), ConflictResolveChoice.THEIRS);
		if (availableChoices.contains(ConflictResolveChoice.CONFLICT_SOLVER))
			choiceRadio.addOption("Open Conflict Solver", ConflictResolveChoice.CONFLICT_SOLVER);
		// OURS, THEIRS and ASIS are always listed but disabled unless available; ASIS is
		// preselected only when it is enabled.
		choiceRadio.setItemEnabled(ConflictResolveChoice.ASIS, availableChoices.contains(ConflictResolveChoice.ASIS));
		choiceRadio.setItemEnabled(ConflictResolveChoice.OURS, availableChoices.contains(ConflictResolveChoice.OURS));
		choiceRadio.setItemEnabled(ConflictResolveChoice.THEIRS, availableChoices.contains(ConflictResolveChoice.THEIRS));
		if (choiceRadio.isOptionEnabled(ConflictResolveChoice.ASIS))
			choiceRadio.selectValue(ConflictResolveChoice.ASIS);

		stageCheckbox = new CheckboxField("Stage file (reset conflict state)", content);

		choiceRadio.addListener(this);
		stageCheckbox.addListener(this);
		// Runs once after the listeners are attached, so the checkbox starts in the state that
		// matches the preselected choice.
		openShell();

		choiceRadio.applyStyle(layout);
		stageCheckbox.applyStyle(layout);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
		grid.addColumnScaled();
		grid.addColumnPadding();
		grid.addColumnSpacing();

		grid.addRowFixed(0, group);
		grid.addRowGrow();
		grid.addSectionGapRow();
		grid.addRowFixed();

		grid.placeItemSpan(choiceRadio, 0, 0, 2, 1);
		grid.placeSpan(stageCheckbox.getControl(), 3, 0, 1, 3);

		return content;
	}

	@Override
	protected void onAffirmation() {
		resolveChoice = (ConflictResolveChoice) choiceRadio.getValue();
		// Read from the checkbox itself, so a disabled, forced box yields true.
		stageFile = stageCheckbox.isChecked();
		super.onAffirmation();
	}

	public ConflictResolveChoice getResolveChoice() {
		return resolveChoice;
	}

	public boolean isStageFile() {
		return stageFile;
	}

	// Staging is optional only for choices that allow it; otherwise it is forced on.
	private void openShell() {
		if (stagingChoices.contains(choiceRadio.getValue())) {
			stageCheckbox.setEnabled(true);
			stageCheckbox.setChecked(stageFile);
		}
		else {
			stageCheckbox.setEnabled(false);
			stageCheckbox.setChecked(true);
		}
	}
}
