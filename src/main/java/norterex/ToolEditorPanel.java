/*
 * Edits one EditorSetting in a dialog. createContent builds the widgets and layout; setValue fills
 * them through loadSettings; consumeValue writes them back through saveSettings and hands the
 * setting to a consumer. updateFieldStates sorts the typed arguments into toolKind (0 neither, 1
 * file token, 2 commit token), which decides the enabled sections, checkEditor, the openShell
 * validation and what is saved. Listeners on the arguments field and the confirm checkbox rerun
 * updateFieldStates on every change, so toolKind is current before validating or saving.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ToolEditorPanel extends ValueShellBase implements EditorChecker {
	private final ToolEnvironment environment;
	private TextEntryField nameField;
	/**
	 * Package-visible so ClearAcceleratorAction can reset it.
	 */
	KeyBindingField acceleratorField;
	private ToolParametersPanel argumentsEditor;
	private CheckboxField showOutputCheckbox;
	private RadioGroup handlesCombo;
	private TextEntryField filePatternField;
	private Control patternControl;
	private CheckboxField canOpenCheckbox;
	private RadioGroup commitHandlesCombo;
	private CheckboxField confirmCheckbox;
	private TextEntryField confirmationField;
	/**
	 * 0 when the arguments use no file or commit token, 1 for a file token, 2 for a commit token;
	 * only updateFieldStates assigns it.
	 */
	private int toolKind;
	
	/**
	 * The environment supplies the variables and extra file tokens offered to the command. Null
	 * arguments are rejected with their argument index, "2" or "3".
	 */
	public ToolEditorPanel(String closeId, String title, @NotNull ToolEnvironment environment, @NotNull DialogParent parent) {
		super(closeId, "Define the name of the tool menu item, the command which should be executed and configure its arguments. The used variables define on what selection the tool may be used.", title, parent);
		if(environment == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
		} else if(parent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
		} else {
			this.environment = environment;
		}
	}
	
	@Override
	public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
		if(editor == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			if(editor == this.nameField) {
				if(this.nameField.getTextOrNull() == null) {
					throw new ValidationException2(ToolStrings.getNamePrompt());
				}
			} else if(editor == this.filePatternField) {
				if(this.toolKind == 1 && this.filePatternField.getTextOrNull() == null) {
					throw new ValidationException2(ToolStrings.getPatternPrompt());
				}
			} else if(editor == this.confirmationField && this.confirmationField.isEnabled() && this.confirmationField.getTextOrNull() == null) {
				throw new ValidationException2("Please enter a confirmation message.");
			}
			
		}
	}
	
	@Override
	protected void openShell() throws ValidationException2 {
		super.openShell();
		try {
			LinkedHashSet ex = new LinkedHashSet();
			List parameters = this.argumentsEditor.getParameters();
			String optionName;
			// For file tools, opening and showing output are mutually exclusive. An opener is
			// checked for the path, name or URI tokens. The selection-file token is allowed only
			// when the tool is not an opener.
			if(this.toolKind == 1) {//file
				ex.add(EditorSetting.filePathKey);
				ex.add(EditorSetting.fileNameKey);
				ex.add(EditorSetting.fileUriKey);
				ex.add(EditorSetting.encodingKey);
				if(this.canOpenCheckbox.isChecked()) {
					if(this.showOutputCheckbox.isChecked()) {
						throw new UserException(this.canOpenCheckbox, "", "The options \'" + this.canOpenCheckbox.getLabel() + "\' and \'" + this.showOutputCheckbox.getLabel() + "\' cannot both be set.");
					}

					optionName = "Open";
					List filePathVariables = Arrays.asList(new ToolVariable[]{EditorSetting.filePathKey, EditorSetting.fileNameKey, EditorSetting.fileUriKey});
					this.argumentsEditor.checkRequiredVariables(filePathVariables, parameters);
				} else {
					optionName = "File";
					ex.add(EditorSetting.selectionFileKey);
				}
			} else if(this.toolKind == 2) { //commit
				optionName = "Commit";
				ex.add(EditorSetting.commitKey);
				ex.add(EditorSetting.commit2Key);
			} else {
				// A kind-0 tool may use every token except commit2. Arguments that use commit2
				// alone stay kind 0, so commit2 is missing from their allowed set.
				optionName = null;
				ex.addAll(EditorSetting.allTokens());
				ex.remove(EditorSetting.commit2Key);
			}

			// These repository, dialog and environment file tokens are allowed for every tool
			// kind.
			ex.add(EditorSetting.repositoryRootPathKey);
			ex.add(EditorSetting.remoteUrlKey);
			ex.add(EditorSetting.fileOpenKey);
			ex.add(EditorSetting.fileSaveKey);
			ex.add(EditorSetting.dirSelectKey);
			ex.addAll(this.environment.getFiles());
			this.argumentsEditor.validateParameters(parameters, ex, optionName);
			// Every variable named in the confirmation message must also be among the arguments. A
			// message that fails to parse is reported with the parser's text.
			if(this.confirmCheckbox.isChecked()) {
				String confirmationMessage = this.confirmationField.getTextOrNull();
				if(confirmationMessage != null) {
					try {
						List ex2 = VariableTemplate.extractVariableNames(confirmationMessage);
						if(!parameters.containsAll(ex2)) {
							throw new ValidationException2("Confirmation message must contain only those tokens which have been used as arguments.");
						}
					} catch (ParseException e) {
						throw new ValidationException2("Confirmation message can\'t be parsed: " + e.getMessage());
					}
				}
			}
		} catch (UserException exception) {
			throw new ValidationException2(exception.getDetails());
		}
	}
	
	/**
	 * updateFieldStates runs after the command is loaded so toolKind reflects the loaded arguments
	 * before the kind-specific sections are filled. Other kinds get those sections reset to empty
	 * values.
	 */
	protected void loadSettings(@NotNull EditorSetting editorSetting) {
		if(editorSetting == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			this.nameField.setValue(editorSetting.getName());
			this.acceleratorField.setKey(editorSetting.getKeystroke());
			this.argumentsEditor.setTool(editorSetting.getFileStarter());
			this.showOutputCheckbox.setChecked(editorSetting.isWaitUntilFinished());
			this.confirmCheckbox.setChecked(editorSetting.isRequiresConfirmation());
			this.confirmationField.setValue(editorSetting.getConfirmationMessage());
			this.updateFieldStates();
			if(this.toolKind == 1) {
				this.handlesCombo.selectValue(editorSetting.getForFiles());
				this.filePatternField.setValue(editorSetting.getFilePattern());
				this.canOpenCheckbox.setChecked(editorSetting.isUsedForOpen());
			} else {
				this.handlesCombo.selectValue((Object)null);
				this.filePatternField.setValue((String)null);
				this.canOpenCheckbox.setChecked(false);
			}

			if(this.toolKind == 2) {
				this.commitHandlesCombo.selectValue(editorSetting.getForRefs());
			}

		}
	}
	
	@Override
	protected void onReady() {
		this.nameField.focus();
	}
	
	/**
	 * A null setting means a new one is created. If validateTool raises a UserException, the error
	 * is shown and the method returns before any field is set or the consumer is called.
	 */
	protected void saveSettings(EditorSetting editorSetting, ObjectConsumer consumer) {
		if(editorSetting == null) {
			editorSetting = new EditorSetting();
		}
		
		boolean canOpen = this.canOpenCheckbox.isChecked();
		
		try {
			this.argumentsEditor.validateTool(editorSetting.getFileStarter(), CollectionUtils.converterFor(this.environment.getVariables()));
		} catch (UserException e) {
			ExceptionDisplay.show(e, this.getOwner());
			return;
		}

		editorSetting.setName(this.nameField.getRequiredText());
		editorSetting.setKeystroke(this.acceleratorField.getKey());
		// Wait is set before open: setUseForOpen(true) would clear the wait flag, and openShell
		// already rejects both options together.
		editorSetting.setWaitUntilFinished(this.showOutputCheckbox.isChecked());
		editorSetting.setRequiresConfirmation(this.confirmCheckbox.isChecked());
		editorSetting.setConfirmationMessage(this.confirmationField.getTextOrNull());
		boolean usesFileParameters = this.toolKind == 1;
		String filePattern = this.filePatternField.getRequiredText();
		// For file tools an empty pattern becomes "*". For other tools null is passed, which
		// setFilePattern also turns into "*"; forFiles is then null, meaning both files and
		// directories.
		editorSetting.setFilePattern(usesFileParameters? (filePattern.length() > 0? filePattern: "*"): (String)null);
		editorSetting.setForFiles(usesFileParameters? (Boolean)this.handlesCombo.getValue(): (Boolean)null);
		editorSetting.setUseForOpen(usesFileParameters && canOpen);
		boolean usesCommitParameters = this.toolKind == 2;
		editorSetting.setForRefs(usesCommitParameters? (Boolean)this.commitHandlesCombo.getValue(): (Boolean)null);
		consumer.consume(editorSetting);
	}
	
	@Override
	@NotNull
	protected Control createContent(@NotNull Composite shellParent) {
		// Builds the widgets, registers checking and listeners, sets the initial field states,
		// then lays everything out in a grid. Returns the outlined composite it creates.
		if(shellParent == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			Composite parent = WidgetFactory.createOutlinedComposite(shellParent);
			this.nameField = TextEntryField.createSingleLine("Menu Item Name", parent);
			this.acceleratorField = new KeyBindingField("Accelerator", parent);
			Button clearAcceleratorButton = ActionWidgets.createButton(new ClearAcceleratorAction(this, "Clear"), parent);
			this.argumentsEditor = new ToolParametersPanel(Collections.emptySet(), ToolMessages.getCommandLabel(), this.getOwner(), parent);
			// New tools start with the file path variable as their arguments.
			this.argumentsEditor.setValues(null, EditorSetting.filePathKey.getName());
			DefaultPathConverter toolVariables = DefaultPathConverter.create();
			// Each environment variable, in wrapped variable form, is mapped to its value in the
			// converter attached to the command field.
			Iterator iterator = this.environment.getVariables().entrySet().iterator();
			
			while(iterator.hasNext()) {
				Map.Entry entry = (Map.Entry)iterator.next();
				toolVariables.setMapping(VariableTemplate.wrapVariable((String)entry.getKey()), (String)entry.getValue());
			}
			
			this.argumentsEditor.getCommandField().setConverter(toolVariables);
			// The variable list holds file tokens, dialog tokens and environment file tokens, with
			// a null entry inserted between each group.
			ArrayList tokens1 = new ArrayList();
			tokens1.addAll(EditorSetting.fileTokens());
			tokens1.add((Object)null);
			tokens1.addAll(EditorSetting.dialogTokens());
			tokens1.add((Object)null);
			tokens1.addAll(this.environment.getFiles());
			this.argumentsEditor.setAvailableVariables(tokens1);
			this.canOpenCheckbox = new CheckboxField("Can be used by the Open command", parent);
			this.handlesCombo = RadioGroup.createRadioGroup("Handles", parent);
			this.handlesCombo.addOption("Files", Boolean.TRUE);
			this.handlesCombo.addOption("Directories", Boolean.FALSE);
			this.handlesCombo.addOption("Both", (Object)null);
			this.filePatternField = TextEntryField.createSingleLine(ToolStrings.getAppliesToLabel(), parent);
			this.filePatternField.setValue("*");
			this.patternControl = TextControls.createWrappedLabel(ToolStrings.getWildcardHelp(), UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(parent), parent);
			this.commitHandlesCombo = RadioGroup.createRadioGroup("Handles", parent);
			this.commitHandlesCombo.addOption("Refs", Boolean.TRUE);
			this.commitHandlesCombo.addOption("SHAs", Boolean.FALSE);
			this.commitHandlesCombo.addOption("Both", (Object)null);
			this.confirmCheckbox = new CheckboxField(LabelFactory.withColon("Request confirmation before invoking"), parent);
			this.confirmationField = new TextEntryField(null, false, parent);
			this.confirmationField.ensureTextControl().setMessage("Message");
			this.showOutputCheckbox = new CheckboxField("Show output and wait until finished", parent);
			// Editors are registered with the log for checking, and only then are listeners
			// attached. updateFieldStates then runs once so the sections start with the right
			// enabled state.
			this.registerEditors(this.getLog());
			((TextEntryField)this.argumentsEditor.getVariablesField().getField()).finish();
			((TextEntryField)this.argumentsEditor.getVariablesField().getField()).addListener(new TokenListListener(this));
			MnemonicAssigner registry = this.layout;
			this.nameField.applyStyle(registry);
			this.acceleratorField.applyStyle(registry);
			registry.addButton(clearAcceleratorButton);
			this.argumentsEditor.applyContext(registry);
			this.canOpenCheckbox.applyStyle(registry);
			this.handlesCombo.applyStyle(registry);
			this.filePatternField.applyStyle(registry);
			this.commitHandlesCombo.applyStyle(registry);
			this.showOutputCheckbox.applyStyle(registry);
			this.confirmCheckbox.applyStyle(registry);
			this.confirmCheckbox.addListener(new ConfirmationToggleListener(this));
			this.updateFieldStates();
			// The confirmation field sits in its own grid with a spacing column in front, placing
			// it in column 1 after that spacing.
			GridLayoutHelper confirmationGrid = new GridLayoutHelper(parent);
			confirmationGrid.addColumnSpacing();
			confirmationGrid.addColumnGrow();
			confirmationGrid.place(this.confirmationField.getControl(), confirmationGrid.addRowFixed(), 1);
			// Five columns: scaled, padding, growing, padding, scaled. Items start at column 0,
			// and side controls such as the Clear button and the argument composites go in column
			// 4.
			GridLayoutHelper grid = GridLayoutHelper.createGrid(parent);
			grid.addColumnScaled();
			grid.addColumnPadding();
			grid.addColumnGrow();
			grid.addColumnPadding();
			grid.addColumnScaled();
			grid.placeItemSpan(this.nameField, grid.addRowFixed(), 0, 1, 3);
			grid.addColumnFixed();
			grid.placeItem(this.acceleratorField, grid.addRowFixed(), 0);
			grid.place(clearAcceleratorButton, grid.lastRowIndex(), 4);
			grid.addColumnFixed();
			grid.placeItem(this.argumentsEditor.getCommandField().getField(), grid.addRowFixed(), 0);
			grid.place(this.argumentsEditor.getCommandField().getComposite(), grid.lastRowIndex(), 4);
			grid.addColumnFixed();
			grid.placeItem(this.argumentsEditor.getVariablesField().getField(), grid.addRowFixed(), 0);
			grid.place(this.argumentsEditor.getVariablesField().getComposite(), grid.lastRowIndex(), 4);
			grid.addSectionGapRow();
			grid.placeEntrySpan(this.canOpenCheckbox, grid.addRowFixed(), 2, 1, 3);
			grid.addColumnFixed();
			grid.placeItemSpan(this.handlesCombo, grid.addRowFixed(), 0, 1, 3);
			grid.addColumnFixed();
			grid.placeItemSpan(this.filePatternField, grid.addRowFixed(), 0, 1, 3);
			grid.addColumnFixed();
			grid.placeSpan(this.patternControl, grid.addRowFixed(), 2, 1, 3);
			grid.addSectionGapRow();
			grid.placeItemSpan(this.commitHandlesCombo, grid.addRowFixed(), 0, 1, 3);
			grid.addSectionGapRow();
			grid.placeEntrySpan(this.confirmCheckbox, grid.addRowFixed(), 2, 1, 3);
			grid.addColumnFixed();
			grid.placeGridSpan(confirmationGrid, grid.addRowFixed(), 2, 1, 3);
			grid.addColumnFixed();
			grid.placeEntrySpan(this.showOutputCheckbox, grid.addRowFixed(), 2, 1, 3);
			if(parent == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			} else {
				return parent;
			}
		}
	}
	
	/**
	 * Arguments that fail to parse count as no variables. The first argument that is a file token
	 * or the commit token decides the kind: [commit, filePath] gives 2, while [filePath, commit]
	 * gives 1. Then each section is enabled only for its kind.
	 */
	final void updateFieldStates() {
		List parameterNames = Collections.emptyList();
		try {
			parameterNames = this.argumentsEditor.parseParameters();
		} catch (UserException e) {
			// unparsable arguments are treated as using no variables
		}

		this.toolKind = 0;
		Iterator iterator = parameterNames.iterator();
		
		while(iterator.hasNext()) {
			String parameter = (String)iterator.next();
			if(!parameter.equals(EditorSetting.filePathKey.getKey()) && !parameter.equals(EditorSetting.fileNameKey.getKey()) && !parameter.equals(EditorSetting.fileUriKey.getKey()) && !parameter.equals(EditorSetting.encodingKey.getKey()) && !parameter.equals(EditorSetting.selectionFileKey.getKey())) {
				if(parameter.equals(EditorSetting.commitKey.getKey())) {
					this.toolKind = 2;
					break;
				}
			} else {
				this.toolKind = 1;
				break;
			}
		}
		
		this.canOpenCheckbox.setEnabled(this.toolKind == 1);
		this.handlesCombo.setEnabled(this.toolKind == 1);
		this.filePatternField.setEnabled(this.toolKind == 1);
		this.patternControl.setEnabled(this.toolKind == 1);
		this.commitHandlesCombo.setEnabled(this.toolKind == 2);
		this.confirmationField.setEnabled(this.confirmCheckbox.isChecked());
	}
	
	/**
	 * Registers the name, argument, checkbox and confirmation editors with this panel as their
	 * checker; the arguments panel registers its own editors.
	 */
	private void registerEditors(CheckingEditorRegistry registry) {
		registry.registerCheckingEditor(this.nameField, this);
		this.argumentsEditor.registerEditors(registry);
		registry.registerCheckingEditor(this.canOpenCheckbox, this);
		registry.registerCheckingEditor(this.showOutputCheckbox, this);
		registry.registerCheckingEditor(this.confirmCheckbox, this);
		registry.registerCheckingEditor(this.confirmationField, this);
	}
	
	@Override
	protected void consumeValue(Object value, ObjectConsumer consumer) {
		this.saveSettings((EditorSetting)value, consumer);
	}
	
	@Override
	protected void setValue(@NotNull Object value) {
		if(value == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
		} else {
			this.loadSettings((EditorSetting)value);
		}
	}
}
