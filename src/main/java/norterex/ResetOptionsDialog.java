/*
 * Shows a dialog that asks for a soft, mixed or hard reset to a given commit. The static
 * loadSelection and saveSelection store the chosen mode as an integer under the git.reset settings
 * key and are shared with ResetWorkingTreeDialog, so both dialogs start from the same saved
 * default. createContent preselects that default, and on confirmation the selected radio becomes
 * resetMode, which is saved only when the make-default checkbox in the button bar is ticked.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ResetOptionsDialog extends OptionDialog {
	private final Settings settings;
	private RadioButtonField softRadio;
	private RadioButtonField mixedRadio;
	private RadioButtonField hardRadio;
	private Button rememberChoiceButton;

	private ResetMode resetMode;

	// The stored value is the index of the selected option (0, 1 or 2).
	public static void loadSelection(Settings settings, RadioButtonField softRadio, RadioButtonField mixedRadio, RadioButtonField hardRadio)
	{
		// Defaults to 0 when nothing is stored; any value other than 1 or 2 selects soft.
		int mode = settings.getInt("git.reset", 0);
		if (mode == 2)
			hardRadio.onSelected();
		else if (mode == 1)
			mixedRadio.onSelected();
		else
			softRadio.onSelected();
	}

	public static void saveSelection(Settings settings, ResetMode mode)
	{
		// HARD maps to 2, MIXED to 1 and every other mode, SOFT included, to 0, matching the order
		// loadSelection reads.
		settings.setInt("git.reset", mode == ResetMode.HARD ? 2 : mode == ResetMode.MIXED ? 1 : 0);
	}

	public ResetOptionsDialog(
			@NotNull TextSource2 commit,
			@NotNull Settings settings,
			@NotNull DialogParent parent) {

		super(268437600,
			"Reset to commit " + ShortSha.shortenSource(commit), "Select how the Index and working tree should be handled.",
			Icons.getReset(), parent);

		this.settings = settings;

		setTitle(ResetText.getLabel());
		affirmativeAction().setName(ResetText.resetTitle());
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		SelectionGroup group = new SelectionGroup();
		softRadio = new RadioButtonField(ResetText.softDescription(), group, content);
		mixedRadio = new RadioButtonField(ResetText.mixedDescription(), group, content);
		hardRadio = new RadioButtonField(ResetText.hardDescription(), group, content);

		// loadSelection always selects one of the three radios, so some mode is set before the
		// dialog shows.
		loadSelection(settings, softRadio, mixedRadio, hardRadio);

		softRadio.applyStyle(layout);
		mixedRadio.applyStyle(layout);
		hardRadio.applyStyle(layout);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
		grid.addColumnSpacing();
		grid.addColumnGrow();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addSectionGapRow();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();
		grid.addSectionGapRow();
		grid.addRowFixed();
		grid.addColumnFixed();
		grid.addRowFixed();

		// Each radio spans both columns at rows 0, 4 and 8, and its note sits two rows lower in
		// column 1.
		grid.placeRefSpan(softRadio, 0, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.softIndexNote(), UiThread.getEventQueue().getSystemFont(), content), 2, 1);

		grid.placeRefSpan(mixedRadio, 4, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.stagedWarning(), UiThread.getEventQueue().getSystemFont(), content), 6, 1);

		grid.placeRefSpan(hardRadio, 8, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.localChangesWarning(), UiThread.getEventQueue().getSystemFont(), content), 10, 1);

		return content;
	}

	@Override
	protected void populate(@NotNull ButtonBar buttonBar) {
		rememberChoiceButton = buttonBar.addCheckBox(DialogStrings.getMakeDefaultLabel());
		this.layout.addButton(rememberChoiceButton);

		super.populate(buttonBar);
	}

	@Override
	protected void onAffirmation() {
		// Having no selected radio raises RegistrationException and leaves resetMode unset.
		if (softRadio.isSelected())
			resetMode = ResetMode.SOFT;
		else if (mixedRadio.isSelected())
			resetMode = ResetMode.MIXED;
		else if (hardRadio.isSelected())
			resetMode = ResetMode.HARD;
		else
			throw new RegistrationException();

		if (rememberChoiceButton.getSelection())
			saveSelection(settings, resetMode);

		super.onAffirmation();
	}

	@NotNull
	public ResetMode getResetMode() {
		return resetMode;
	}
}
