/*
 * Shows a dialog that combines a commit chooser with the soft, mixed or hard reset options. The
 * user must select exactly one commit, and a line-endings checkbox is enabled by the hard option
 * through an enablement rule. The saved default mode is loaded and saved through the static
 * helpers of ResetOptionsDialog, so this dialog and that one share it. On confirmation the
 * selected commit, the line-endings flag and the mode are stored in fields read by the getters.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ResetWorkingTreeDialog extends AbstractChooserPanel {
	private final Settings settings;
	private RadioButtonField softRadio;
	private RadioButtonField mixedRadio;
	private RadioButtonField hardRadio;
	private CheckboxField lineEndingsCheckbox;
	private Button rememberChoiceButton;

	private TextSource2 resetCommit;
	private boolean fixLineEndings;
	private ResetMode resetMode;

	public ResetWorkingTreeDialog(
			@NotNull RepoScanner2 repository,
			ChooserContext context,
			@NotNull WindowStateProvider windowStateProvider,
			Settings settings,
			@NotNull DialogParent parent) {

		super(repository, ResetText.dialogTitle(), ResetText.dialogMessage(), Icons.getReset(),
			null, context, parent);

		this.settings = settings;

		setTitle(ResetText.getLabel());
		affirmativeAction().setName(ResetText.resetTitle());

		getChooser().reload();
		// setSettings is given the same git.reset key string under which the reset mode is stored.
		setSettings("git.reset", 750, 580, windowStateProvider);
	}

	@Override
	protected void initChooser(LogChooserSupport chooser) throws ValidationException2 {
		// Confirmation is held back with this message unless exactly one commit is selected, which
		// onAffirmation relies on when it calls findSingle.
		chooser.requireSingleSelection("Select exactly one commit to reset the Working Tree to.");
	}

	@Override
	@NotNull
	protected Control createContent(@NotNull Composite parent) {
		Composite content = WidgetFactory.createOutlinedComposite(parent);

		SelectionGroup group = new SelectionGroup();
		softRadio = new RadioButtonField(ResetText.softDescription(), group, content);
		mixedRadio = new RadioButtonField(ResetText.mixedDescription(), group, content);
		hardRadio = new RadioButtonField(ResetText.hardDescription(), group, content);
		lineEndingsCheckbox = new CheckboxField("Thoroughly fix line endings according to .gitattributes", content);
		// The line-endings checkbox is enabled only while the hard option is selected.
		EnablementRule.forSources(hardRadio, EnablementRule.forField(lineEndingsCheckbox));
		Control control = super.createControl(content);

		// The saved mode is applied after all three radios and the chooser control exist.
		ResetOptionsDialog.loadSelection(settings, softRadio, mixedRadio, hardRadio);
		addToolbar(layout);

		softRadio.applyStyle(layout);
		mixedRadio.applyStyle(layout);
		hardRadio.applyStyle(layout);
		lineEndingsCheckbox.applyStyle(layout);

		GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
		grid.addColumnSpacing();
		grid.addColumnGrow();

		grid.addRowScaled();

		grid.addColumnFixed();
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
		grid.addColumnFixed();
		grid.addRowFixed();

		// The chooser takes row 0, the only scaled row, across both columns.
		grid.placeSpan(control, 0, 0, 1, 2);

		// Radios sit at rows 2, 6 and 10 across both columns, with their notes two rows lower in
		// column 1; the line-endings checkbox follows at row 14.
		grid.placeRefSpan(softRadio, 2, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.softIndexNote(), UiThread.getEventQueue().getSystemFont(), content), 4, 1);

		grid.placeRefSpan(mixedRadio, 6, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.stagedWarning(), UiThread.getEventQueue().getSystemFont(), content), 8, 1);

		grid.placeRefSpan(hardRadio, 10, 0, 1, 2);
		grid.place(TextControls.createLabel(ResetText.localChangesWarning(), UiThread.getEventQueue().getSystemFont(), content), 12, 1);

		grid.place(lineEndingsCheckbox.getControl(), 14, 1);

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
		resetCommit = Assertions.checkNotNull(getChooser().findSingle()).getCommit();
		// The checkbox value is read whatever mode is chosen, so it can be true even when the mode
		// is not HARD.
		fixLineEndings = lineEndingsCheckbox.isChecked();
		if (softRadio.isSelected())
			resetMode = ResetMode.SOFT;
		else if (mixedRadio.isSelected())
			resetMode = ResetMode.MIXED;
		else if (hardRadio.isSelected())
			resetMode = ResetMode.HARD;
		else
			throw new RegistrationException();

		if (rememberChoiceButton.getSelection())
			ResetOptionsDialog.saveSelection(settings, resetMode);

		super.onAffirmation();
	}

	public TextSource2 getResetCommit()
	{
		return resetCommit;
	}

	public ResetMode getResetMode()
	{
		return resetMode;
	}

	public boolean isFixLineEndings()
	{
		return fixLineEndings;
	}

}
