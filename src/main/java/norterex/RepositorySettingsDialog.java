/*
 * Shows the effective user and repository Git settings in a form, checks the name and email, and
 * writes every field back on confirmation. createContent builds the sections, and each section
 * reads its initial value from settings. onAffirmation writes the values in the scope chosen by
 * the make-default check box, then saves. The widget fields are filled during building, so
 * createContent must run before openShell and onAffirmation read them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog for user and repository settings.
 */
final class RepositorySettingsDialog extends ValidatedDialog implements EditorChecker {

	/**
	 * The encoding chooser at the top of the form; its value is written to the encoding key on
	 * confirmation.
	 */
	private final EncodingChooser editorSection = new EncodingChooser();
	private final NorteRexConfig settings;

	private TextEntryField nameField;
	private TextEntryField emailField;
	private FilePathField gpgProgramField;
	private TextEntryField signingKeyField;
	private CheckboxField signAllCommitsCheckBox;
	private CheckboxField pruneCheckbox;
	private CheckboxField fetchSubmodulesCheckbox;
	private CheckboxField updateSubmodulesCheckbox;
	private CheckboxField initializeSubmodulesCheckbox;
	private SettingField updateCheckCombo;
	/**
	 * Its state is passed as the global flag of every write in onAffirmation.
	 */
	private Button useDefaultsCheckBox;


	/**
	 * Creates a user and repository dialog for the given repository object.
	 *
	 * @param settings the options
	 * @param parent   the parent shell
	 */
	public RepositorySettingsDialog(@NotNull NorteRexConfig settings,
									@NotNull DialogParent parent) {
		super(268437600, "Edit the effective repository settings",
				"Here you can see and edit the effective Git settings for the user config file and the repository." +
						" To save the options as user settings, select '" + DialogStrings.getMakeDefaultLabel() + "'.",
				parent);
		this.settings = settings;

		setTitle("Repository Settings");
	}

	/**
	 * Adds this dialog's content components.
	 *
	 * @param parent the parent composite
	 * @return This dialog's content pane
	 */
	@Override
	protected @NotNull Control createContent(@NotNull Composite parent) {

		Composite outer = WidgetFactory.createOutlinedComposite(parent);

		// Two columns: a spacing column and a growing one. The labels and the editor section are
		// given a span of 2, while each section's grid goes into column 1, indented under its
		// label.
		GridLayoutHelper h = GridLayoutHelper.createGrid(outer);
		h.addColumnSpacing();
		h.addColumnGrow();

		h.placeSpan(createEditorSection(outer), h.addRowFixed(), 0, 1, 2);

		h.addSectionGapRow();
		h.placeLabel("User", h.addRowFixed(), 0, 1, 2);
		h.placeGrid(createUserSection(outer), h.addRowFixed(), 1);

		h.addSectionGapRow();
		h.placeLabel(PullStrings.pullButton(), h.addRowFixed(), 0, 1, 2);
		h.placeGrid(createOptionsSection(outer), h.addRowFixed(), 1);

		h.addSectionGapRow();
		h.placeLabel(PushTexts.pushCommand(), h.addRowFixed(), 0, 1, 2);
		h.placeGrid(createUpdateSection(outer), h.addRowFixed(), 1);

		h.addSectionGapRow();
		h.placeLabel("Signing", h.addRowFixed(), 0, 1, 2);
		h.placeGrid(createSigningSection(outer), h.addRowFixed(), 1);

		h.addSectionGapRow();

		return outer;
	}

	@Override
	protected void populate(@NotNull ButtonBar bar) {
		// Added to the bar before super.populate adds the base class's own entries.
		useDefaultsCheckBox = bar.addCheckBox(DialogStrings.getMakeDefaultLabel());
		layout.addButton(useDefaultsCheckBox);
		super.populate(bar);
	}

	@Override
	public void checkEditor(@NotNull CheckableEditor e) {
	}

	@Override
	protected void openShell() {
		// Shows the first validation problem, or passes null when there is none. This reads
		// nameField and emailField, which exist only after createContent.
		setDetail(getValidationMessage());
	}

	@Override
	protected void onAffirmation() {
		boolean global = useDefaultsCheckBox.getSelection();

		settings.setValue(ConfigKey.userName, nameField.getTextOrNull(), global);
		settings.setValue(ConfigKey.userEmail, emailField.getTextOrNull(), global);
		settings.setValue(ConfigKey.gpgProgram, gpgProgramField.getTextValue(), global);
		settings.setValue(ConfigKey.userSigningKey, signingKeyField.getTextOrNull(), global);
		settings.setBoolean(ConfigKey.commitGpgSign, signAllCommitsCheckBox.isChecked(), global);

		settings.setBoolean(ConfigKey.guiPruneDuringFetch, pruneCheckbox.isChecked(), global);
		settings.setBoolean(ConfigKey.norterexSubmoduleFetchAlways, fetchSubmodulesCheckbox.isChecked(), global);
		settings.setBoolean(ConfigKey.norterexSubmoduleUpdate, updateSubmodulesCheckbox.isChecked(), global);
		settings.setBoolean(ConfigKey.norterexSubmoduleInitializeNew, initializeSubmodulesCheckbox.isChecked(), global);

		// Index 3 exists only for an unsupported configured value. It leaves updateCheckValue
		// null, so the push-recurse key is not written and the configured value stays as it was.
		// For example, a configured "demand" loads as index 2 and is saved back as "on-demand".
		String updateCheckValue = null;
		int selectedIndex = updateCheckCombo.getSelectedIndex();
		if (selectedIndex == 0) {
			updateCheckValue = "off";
		}
		else if (selectedIndex == 1) {
			updateCheckValue = "check";
		}
		else if (selectedIndex == 2) {
			updateCheckValue = "on-demand";
		}
		if (updateCheckValue != null) {
			settings.setValue(ConfigKey.pushRecurseSubmodules, updateCheckValue, global);
		}

		settings.setValue(ConfigKey.guiEncoding, editorSection.getEncoding(), global);

		// super.onAffirmation is reached only if save succeeds. On a NorteRexException the error
		// is shown later and the base confirmation step is skipped.
		try {
			settings.save();
			super.onAffirmation();
		}
		catch (NorteRexException e) {
			ErrorDialogs.showErrorLater(e, false, getOwner());
		}
	}

	@Nullable
	private String getValidationMessage() {

		// The checks run in order, and the first failure is returned: missing name, a name
		// containing '@', missing email, then an email that does not match the pattern.
		String nameLabel = nameField.getTextOrNull();
		if (nameLabel == null) {
			return "Without setting your name, you won't be able to commit.";
		}
		if (TextUtils.containsChar(nameLabel, '@')) {
			return "The name should not contain an email address.";
		}

		String email = emailField.getTextOrNull();
		if (email == null) {
			return "It is recommended to set an email address used for committing.";
		}
		if (!email.matches("^[\\w_.+-]+@[\\w-]+.[\\w-.]+$")) {
			return "The entered email address does not look like a valid one.";
		}

		// Null means that every check passed.
		return null;
	}

	private Composite createEditorSection(Composite outer) {
		// The chooser is created, styled with the dialog layout, and then given the configured
		// encoding.
		Composite row = editorSection.createControl(outer);
		editorSection.accept(layout);
		editorSection.setEncoding(settings.getValue(ConfigKey.guiEncoding));
		return row;
	}

	private GridLayoutHelper createUserSection(Composite outer) {
		nameField = TextEntryField.createSingleLine("Name", outer);
		nameField.finish();
		nameField.setValue(settings.getValue(ConfigKey.userName));
		// The configured value fills the field, and showUnusedDefault adds the user-level value as
		// a hint.
		showUnusedDefault(nameField, ConfigKey.userName);

		emailField = TextEntryField.createSingleLine("Email", outer);
		emailField.finish();
		emailField.setValue(settings.getValue(ConfigKey.userEmail));
		showUnusedDefault(emailField, ConfigKey.userEmail);

		// Both fields are registered with this dialog as their checker; checkEditor itself does
		// nothing.
		getLog().registerCheckingEditor(nameField, this);
		getLog().registerCheckingEditor(emailField, this);

		nameField.applyStyle(layout);
		emailField.applyStyle(layout);

		GridLayoutHelper h = new GridLayoutHelper(outer);
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();

		h.placeItem(nameField, h.addRowFixed(), 0);
		h.addRowSpacing();
		h.placeItem(emailField, h.addRowFixed(), 0);

		return h;
	}

	private GridLayoutHelper createOptionsSection(Composite outer) {
		pruneCheckbox = new CheckboxField(PullStrings.pruneObsoleteRemoteBranches(), outer);
		pruneCheckbox.setSelected(settings.getBoolean(ConfigKey.guiPruneDuringFetch));

		fetchSubmodulesCheckbox = new CheckboxField(PullStrings.alwaysFetchFromSubmodule(), outer);
		fetchSubmodulesCheckbox.setSelected(settings.getBoolean(ConfigKey.norterexSubmoduleFetchAlways));

		updateSubmodulesCheckbox = new CheckboxField(PullStrings.updateRegisteredSubmodules(), outer);
		updateSubmodulesCheckbox.setSelected(settings.getBoolean(ConfigKey.norterexSubmoduleUpdate));

		initializeSubmodulesCheckbox = new CheckboxField(PullStrings.initializeNewSubmodules(), outer);
		initializeSubmodulesCheckbox.setSelected(settings.getBoolean(ConfigKey.norterexSubmoduleInitializeNew));

		pruneCheckbox.applyStyle(layout);
		fetchSubmodulesCheckbox.applyStyle(layout);
		updateSubmodulesCheckbox.applyStyle(layout);
		initializeSubmodulesCheckbox.applyStyle(layout);

		GridLayoutHelper h = new GridLayoutHelper(outer);
		h.addColumnSpacing();
		h.addColumnGrow();
		// Seven rows are created up front. Fixed rows 0, 2, 4 and 6 hold the check boxes, with a
		// section gap at row 1 and spacing rows at 3 and 5, matching the indices placed below.
		h.addRowFixed();
		h.addSectionGapRow();
		h.addRowFixed();
		h.addRowSpacing();
		h.addRowFixed();
		h.addRowSpacing();
		h.addRowFixed();

		h.placeEntrySpan(pruneCheckbox, 0, 0, 1, 2);
		h.placeEntrySpan(fetchSubmodulesCheckbox, 2, 0, 1, 2);
		h.placeEntrySpan(updateSubmodulesCheckbox, 4, 0, 1, 2);
		// The last check box starts in column 1, so it sits indented under the update check box.
		h.placeEntry(initializeSubmodulesCheckbox, 6, 1);

		return h;
	}

	private GridLayoutHelper createUpdateSection(Composite outer) {
		updateCheckCombo = new SettingField(PushTexts.submoduleHandlingLabel(), outer);

		String updateCheckOption = settings.getValue(ConfigKey.pushRecurseSubmodules);
		List<String> options = new ArrayList<>();
		options.add(PushTexts.ignoreSubmodulesLabel());
		options.add(PushTexts.abortIfUnpushedLabel());
		options.add(PushTexts.pushSubmodulesFirstLabel());
		int selectedIndex;
		// "off", "no" and "false" all map to the first entry; on confirmation any of them is saved
		// as "off".
		if ("off".equals(updateCheckOption) || "no".equals(updateCheckOption) || "false".equals(updateCheckOption)) {
			selectedIndex = 0;
		}
		else if ("check".equals(updateCheckOption)) {
			selectedIndex = 1;
		}
		else if ("on-demand".equals(updateCheckOption) || "demand".equals(updateCheckOption)) {
			selectedIndex = 2;
		}
		else {
			// keep an unknown configured value selectable
			selectedIndex = 3;
			// An unset value is null and matches none of the literals, so it also reaches this
			// branch; the extra entry becomes index 3.
			options.add(PushTexts.unsupportedReason(updateCheckOption));
		}
		updateCheckCombo.setItems(options);
		updateCheckCombo.select(selectedIndex);

		updateCheckCombo.applyStyle(layout);

		GridLayoutHelper h = new GridLayoutHelper(outer);
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();

		h.placeItem(updateCheckCombo, h.addRowFixed(), 0);
		h.addRowSpacing();
		// The note spans all three columns below the combo.
		h.placeSpan(TextControls.createLabel(PushTexts.submoduleNote(), UiThread.getEventQueue().getDefaultFont(), outer), h.addRowFixed(), 0, 1, 3);

		return h;
	}

	private GridLayoutHelper createSigningSection(Composite outer) {
		gpgProgramField = FilePathField.createTextField("GPG Program", ToolParametersPanel.createExecutableChooser(), getOwner(), outer);
		gpgProgramField.getField().setValue(settings.getValue(ConfigKey.gpgProgram));
		showUnusedDefault((TextEntryField) gpgProgramField.getField(), ConfigKey.gpgProgram);

		signingKeyField = TextEntryField.createSingleLine("Signing Key", outer);
		signingKeyField.setValue(settings.getValue(ConfigKey.userSigningKey));
		showUnusedDefault(signingKeyField, ConfigKey.userSigningKey);

		signAllCommitsCheckBox = new CheckboxField("Sign all commits", outer);
		signAllCommitsCheckBox.setSelected(settings.getBoolean(ConfigKey.commitGpgSign));

		gpgProgramField.applyStyle(layout);
		signingKeyField.applyStyle(layout);
		signAllCommitsCheckBox.applyStyle(layout);

		GridLayoutHelper h = new GridLayoutHelper(outer);
		// Five columns: scaled, padding, grow, padding, scaled. The GPG field takes column 0, and
		// its chooser composite goes in column 4 of the same row.
		h.addColumnScaled();
		h.addColumnPadding();
		h.addColumnGrow();
		h.addColumnPadding();
		h.addColumnScaled();

		h.placeItem(gpgProgramField.getField(), h.addRowFixed(), 0);
		h.place(gpgProgramField.getComposite(), h.lastRowIndex(), 4);
		h.addRowSpacing();
		// The signing key spans columns 0 to 2. The check box below starts at column 2 and spans 3
		// columns, reaching column 4.
		h.placeItemSpan(signingKeyField, h.addRowFixed(), 0, 1, 3);
		h.addRowSpacing();
		h.placeEntrySpan(signAllCommitsCheckBox, h.addRowFixed(), 2, 1, 3);

		return h;
	}

	private void showUnusedDefault(TextEntryField field, @NotNull ConfigKey key) {
		// Only the user-level value is shown, as a hint. An absent or empty user value clears the
		// hint.
		String unusedDefault = TextUtils.emptyToNull(settings.getGlobalValue(key));
		field.setHint(unusedDefault == null ? null : "Unused user default: " + unusedDefault);
	}
}
