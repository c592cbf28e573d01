/*
 * Builds the User Interface preferences page and moves its values to and from three settings
 * objects. createControl creates every widget, so it must run before setup, loadFrom and saveTo.
 * loadFrom fills the widgets and remembers the theme and file-name match mode it loaded. saveTo
 * writes every widget back, compares against those remembered values to report whether a
 * restart-only option changed, and passes the restore-dialogs choice out through an array slot
 * instead of storing it.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class UiPreferencesPage implements PageFactory {

	private final DialogParent parent;
	private ThemeSettingField themeField;
	private RadioField preferSelector;
	private CheckboxField openLastRepos;
	private CheckboxField showWelcomeDialog;
	private CheckboxField useBackgroundColor;
	private RadioGroup fileNameMatches;
	private CheckboxField restoreDialogs;
	private DateFormatOptions restartNote;

	/**
	 * These hold the values loaded by loadFrom; saveTo compares against them to decide its return
	 * value.
	 */
	private String savedTheme;
	private MatchMode savedFilterMode;

	public UiPreferencesPage(DialogParent parent) {
		this.parent = parent;
	}

	@Override
	public String getTitle() {
		return "User Interface";
	}

	/**
	 * The outer grid has six columns: scaled, padding, scaled, padding, scaled and growing. Most
	 * rows span all six, while the Prefer selector and the restore-dialogs checkbox span only the
	 * first four. A section gap separates each pair of rows.
	 */
	@Override
	@NotNull
	public Control createControl(@NotNull Composite composite) {
		if (composite == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			Composite content = WidgetFactory.createOutlinedComposite(composite);
			this.themeField = new ThemeSettingField("Theme*", content, this.parent);
			this.preferSelector = RadioField.create("Prefer", "Log Graph", "Working Tree", true, content);
			this.openLastRepos = new CheckboxField("Open the last used repositories", content);
			this.showWelcomeDialog = new CheckboxField("Show welcome dialog if no repository has been reopened", content);
			this.useBackgroundColor = new CheckboxField("Use background color for file table to indicate certain states", content);
			Composite filterGroup = WidgetFactory.createOutlinedComposite(content);
			// The options are added in the order exact, ignore-case, smart-case, and layoutButtons
			// runs only after all three are in.
			this.fileNameMatches = RadioGroup.createSpacedRadioGroup("File Name Matches*", new ItemGroup(), filterGroup);
			RadioGroup group = this.fileNameMatches;
			MatchMode mode = MatchMode.EXACT;
			group.addOption(mode);
			group = this.fileNameMatches;
			mode = MatchMode.IGNORE_CASE;
			group.addOption(mode);
			group = this.fileNameMatches;
			mode = MatchMode.SMART_CASE;
			group.addOption(mode);
			this.fileNameMatches.layoutButtons();
			this.restartNote = new DateFormatOptions();
			Control restartControl = this.restartNote.createControl("*", "*) these options require an application restart to be applied", content);
			this.restoreDialogs = new CheckboxField("Restore all confirmation dialogs", content);
			// The inner grid puts the On start-up label in column 0 and stacks both start-up
			// checkboxes in column 2, so the welcome-dialog option lines up under the reopen
			// option.
			GridLayoutHelper innerGrid = new GridLayoutHelper(content);
			innerGrid.addColumnScaled();
			innerGrid.addColumnPadding();
			innerGrid.addColumnScaled();
			innerGrid.place(LabelFactory.createEditorLabel("On start-up", this.openLastRepos, content), innerGrid.addRowFixed(), 0);
			innerGrid.placeEntry(this.openLastRepos, innerGrid.lastRowIndex(), 2);
			innerGrid.addColumnFixed();
			innerGrid.placeEntry(this.showWelcomeDialog, innerGrid.addRowFixed(), 2);
			GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
			grid.addColumnScaled();
			grid.addColumnPadding();
			grid.addColumnScaled();
			grid.addColumnPadding();
			grid.addColumnScaled();
			grid.addColumnGrow();
			grid.placeGridSpan(GridLayoutHelper.gridFor(this.themeField), grid.addRowFixed(), 0, 1, 6);
			grid.addSectionGapRow();
			grid.placeGridSpan(innerGrid, grid.addRowFixed(), 0, 1, 6);
			grid.addSectionGapRow();
			grid.placeItemSpan(this.preferSelector, grid.addRowFixed(), 0, 1, 4);
			grid.addSectionGapRow();
			grid.placeEntrySpan(this.useBackgroundColor, grid.addRowFixed(), 0, 1, 6);
			grid.addSectionGapRow();
			grid.placeSpan(filterGroup, grid.addRowFixed(), 0, 1, 6);
			grid.addSectionGapRow();
			grid.placeSpan(restartControl, grid.addRowFixed(), 0, 1, 6);
			grid.addSectionGapRow();
			grid.placeEntrySpan(this.restoreDialogs, grid.addRowFixed(), 0, 1, 4);
			if (content != null) {
				return content;
			} else {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
		}
	}

	@Override
	public void setup(@NotNull MnemonicAssigner assigner) {
		if (assigner == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.themeField.applyStyle(assigner);
			this.openLastRepos.applyStyle(assigner);
			this.preferSelector.applyStyle(assigner);
			this.showWelcomeDialog.applyStyle(assigner);
			this.useBackgroundColor.applyStyle(assigner);
			this.fileNameMatches.applyStyle(assigner);
			this.restartNote.applyStyle(assigner);
			this.restoreDialogs.applyStyle(assigner);
		}
	}

	/**
	 * Must follow createControl; the date format settings are loaded by restartNote.
	 */
	public void loadFrom(StartupSettings layoutHolder, DateFormatSettings dateFormatSettings, ViewSettings viewSettings) {
		this.savedTheme = viewSettings.getTheme();
		this.themeField.setValue(this.savedTheme);
		this.openLastRepos.setSelected(layoutHolder.isReopenLastRepositories());
		this.showWelcomeDialog.setSelected(layoutHolder.isShowWelcomeDialog());
		this.preferSelector.setSelected(layoutHolder.isPreferLogWindow());
		this.useBackgroundColor.setChecked(viewSettings.isUseBackgroundColorInFileTable());
		this.savedFilterMode = viewSettings.getFileSearchPatternType();
		this.fileNameMatches.selectValue((Object)this.savedFilterMode);
		this.restartNote.load(dateFormatSettings);
	}

	/**
	 * Returns true when the theme, the match mode or restartNote's settings changed. For example,
	 * with the theme and mode as loaded and restartNote.save returning false, the result is false,
	 * while picking another match mode makes it true. emitBindings needs at least one slot, or the
	 * write to index 0 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean saveTo(StartupSettings layoutHolder, DateFormatSettings dateFormatSettings, ViewSettings viewSettings, boolean[] emitBindings) throws UserException {
		String theme = this.themeField.getValue();
		viewSettings.setTheme(theme);
		// Objects.equals also handles a null saved theme.
		boolean changed = !Objects.equals(this.savedTheme, theme);
		layoutHolder.setReopenLastRepositories(this.openLastRepos.isChecked());
		layoutHolder.setShowWelcomeDialog(this.showWelcomeDialog.isChecked());
		layoutHolder.setPreferLogWindow(this.preferSelector.isChecked());
		viewSettings.setUseBackgroundColorInFileTable(this.useBackgroundColor.isChecked());
		MatchMode mode = (MatchMode)this.fileNameMatches.getValue();
		viewSettings.setFileSearchPatternType(mode);
		changed |= mode != this.savedFilterMode;
		// The non-short-circuit |= means restartNote.save always runs, even when changed is
		// already true, so the date format is always written.
		changed |= this.restartNote.save(dateFormatSettings);
		emitBindings[0] = this.restoreDialogs.isChecked();
		return changed;
	}
}
