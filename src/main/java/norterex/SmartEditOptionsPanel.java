/*
 * Settings panel of six checkboxes that mirror BehaviorHolder's caret and smart-enter flags.
 * createControl builds and places the boxes, then bindPreferences applies the assigner to each.
 * loadFromSettings copies values in and saveToSettings copies them out. The two smart-enter
 * sub-options are enabled only while autoindent is checked, driven by the listener on that
 * checkbox and by one explicit sync after loading.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class SmartEditOptionsPanel implements EditorListener
{

	private CheckboxField homeEndCheckbox;
	private CheckboxField beginOfLineCheckbox;
	private CheckboxField limitCursorCheckbox;
	private CheckboxField autoIndentCheckbox;
	private CheckboxField indentFromPreviousCheckbox;
	private CheckboxField trimWhitespaceCheckbox;
	/**
	 * Set during loadFromSettings so the checkbox listener does not resync while the boxes are
	 * filled one by one.
	 */
	private boolean suppressChanges;

	@Override
	public void editorChanged(@NotNull CheckableEditor editor)
	{
		// Returns early during loading, because loadFromSettings syncs once at its end instead.
		if (suppressChanges)
			return;

		syncDependentOptions();
	}

	public Control createControl(Composite composite)
	{
		Composite container = WidgetFactory.createOutlinedComposite(composite);

		homeEndCheckbox = new CheckboxField("Home and end: operate on line, not the document", container);
		beginOfLineCheckbox = new CheckboxField("Begin of line: jump to first non-whitespace character", container);
		limitCursorCheckbox = new CheckboxField("Left and right cursor moves: limit to current line", container);
		autoIndentCheckbox = new CheckboxField("Autoindent new lines", container);
		indentFromPreviousCheckbox = new CheckboxField("Use indentation from previous non-empty line", container);
		trimWhitespaceCheckbox = new CheckboxField("Trim whitespace", container);

		// Only the autoindent box is watched, since only it affects other boxes.
		autoIndentCheckbox.addListener(this);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(container);
		grid.addColumnSpacing();
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.addSectionGapRow();
		grid.addRowFixed();
		grid.addSectionGapRow();
		grid.addRowFixed();
		grid.addSectionGapRow();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();

		// The four top-level boxes use span arguments 1 and 2, while the two sub-options use
		// placeEntry with 1 as the second index.
		grid.placeEntrySpan(homeEndCheckbox, 0, 0, 1, 2);
		grid.placeEntrySpan(beginOfLineCheckbox, 2, 0, 1, 2);
		grid.placeEntrySpan(limitCursorCheckbox, 4, 0, 1, 2);
		grid.placeEntrySpan(autoIndentCheckbox, 6, 0, 1, 2);
		grid.placeEntry(indentFromPreviousCheckbox, 8, 1);
		grid.placeEntry(trimWhitespaceCheckbox, 10, 1);

		return container;
	}

	public void bindPreferences(MnemonicAssigner assigner)
	{
		homeEndCheckbox.applyStyle(assigner);
		beginOfLineCheckbox.applyStyle(assigner);
		limitCursorCheckbox.applyStyle(assigner);
		autoIndentCheckbox.applyStyle(assigner);
		indentFromPreviousCheckbox.applyStyle(assigner);
		trimWhitespaceCheckbox.applyStyle(assigner);
	}

	public void loadFromSettings(BehaviorHolder settings)
	{
		suppressChanges = true;
		try
		{
			homeEndCheckbox.setChecked(settings.isHomeEndToLineNotDocument());
			// The labels do not follow the field names: the beginning-of-line box maps to
			// smartHome, and the previous-line box maps to
			// smartEnterIgnoreEmptyLinesForIndentation.
			beginOfLineCheckbox.setChecked(settings.isSmartHome());
			limitCursorCheckbox.setChecked(settings.isCursorLeftRightLimitToLine());
			autoIndentCheckbox.setChecked(settings.isSmartEnterAutoIndent());
			indentFromPreviousCheckbox.setChecked(settings.isSmartEnterIgnoreEmptyLinesForIndentation());
			trimWhitespaceCheckbox.setChecked(settings.isSmartEnterDeleteWhitespace());
		}
		finally
		{
			// Reset in finally, so a failing setter cannot leave change handling switched off.
			suppressChanges = false;
		}

		// Brings the enabled state of the two sub-options in line with the loaded autoindent
		// value.
		syncDependentOptions();
	}

	public void saveToSettings(BehaviorHolder settings)
	{
		settings.setHomeEndToLineNotDocument(homeEndCheckbox.isChecked());
		settings.setSmartHome(beginOfLineCheckbox.isChecked());
		settings.setCursorLeftRightLimitToLine(limitCursorCheckbox.isChecked());

		boolean autoIndent = autoIndentCheckbox.isChecked();
		settings.setSmartEnterAutoIndent(autoIndent);
		// With autoindent off, the two sub-option values are not written, so BehaviorHolder keeps
		// what it held before; unchecking autoindent leaves trim-whitespace as it was last saved.
		if (autoIndent)
		{
			settings.setSmartEnterIgnoreEmptyLinesForIndentation(indentFromPreviousCheckbox.isChecked());
			settings.setSmartEnterDeleteWhitespace(trimWhitespaceCheckbox.isChecked());
		}
	}

	private void syncDependentOptions()
	{
		// Only the enabled state changes; the checked values are kept, so they come back when
		// autoindent is turned on again.
		boolean autoIndent = autoIndentCheckbox.isChecked();
		indentFromPreviousCheckbox.setEnabled(autoIndent);
		trimWhitespaceCheckbox.setEnabled(autoIndent);
	}

}
