package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog that edits one entry of the conflict solver list: its file pattern and whether the
 * built-in Conflict Solver or an external merge tool handles matching files.
 */
final class ConflictSolverEditor extends ValueShellBase<ConflictSolverConfig> implements EditorListener, EditorChecker {
  /**
   * Variables that the external merge tool's arguments must use.
   */
  private static final Set requiredKeys = CollectionUtils.linkedSetOf(FileComparator.leftFileKey,
      new ToolVariable[]{FileComparator.rightFileKey, ConflictSolverConfig.mergedFileKey});

  private final boolean editable;
  private Control requiredHint;
  private TextEntryField patternField;
  private RadioButtonField builtinRadio;
  private RadioButtonField externalRadio;
  private ToolParametersPanel externalTable;

  public ConflictSolverEditor(String title, String confirmLabel, boolean editable, @NotNull DialogParent parent) {
    super(title, "Define the file pattern (e.g. *.xml) and select the conflict solver which should be used for conflicting files matching the file pattern.", confirmLabel, parent);
    this.editable = editable;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == this.patternField && this.patternField.getTextOrNull() == null) {
      throw new ValidationException2(FileCompareStrings.getPatternRequiredMessage());
    }
  }

  @Override
  protected void openShell() throws ValidationException2 {
    super.openShell();
    if (!this.externalRadio.isSelected()) {
      return;
    }

    try {
      Set allowedKeys = CollectionUtils.linkedSetOf(FileComparator.leftFileKey, new ToolVariable[]{
          FileComparator.rightFileKey, ConflictSolverConfig.baseFileKey, ConflictSolverConfig.mergedFileKey,
          FileComparator.leftEncodingKey, FileComparator.rightEncodingKey, ConflictSolverConfig.mergedEncodingKey,
          FileComparator.leftTitleKey, FileComparator.rightTitleKey, ConflictSolverConfig.baseTitleKey});
      this.externalTable.validateParameters(this.externalTable.getParameters(), allowedKeys, null);
    } catch (UserException ex) {
      throw new ValidationException2(ex.getDetails());
    }
  }

  @Override
  protected void onReady() {
    this.patternField.focus();
  }

  @Override
  protected void setValue(@NotNull ConflictSolverConfig solver) {
    this.patternField.setValue(solver.getFilePattern());
    if (solver.isExternal()) {
      this.externalRadio.onSelected();
    } else {
      this.builtinRadio.onSelected();
    }
    this.externalTable.setTool(solver.getExternalSolver());
    this.updateEnabledState();
  }

  /**
   * A null solver means a new entry is being created.
   */
  @Override
  protected void consumeValue(ConflictSolverConfig solver, ObjectConsumer consumer) {
    if (solver == null) {
      solver = new ConflictSolverConfig();
    }

    solver.setFilePattern(this.patternField.getRequiredText());
    solver.setExternal(this.externalRadio.isSelected());
    if (this.externalRadio.isSelected()) {
      try {
        this.externalTable.validateTool(solver.getExternalSolver(), CollectionUtils.converterFor(Collections.emptyMap()));
      } catch (UserException ex) {
        // On a validation error the dialog stays open and the consumer is not called.
        ExceptionDisplay.show(ex, this.getOwner());
        return;
      }
    }

    consumer.consume(solver);
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    if (editor == this.builtinRadio || editor == this.externalRadio) {
      this.updateEnabledState();
    }
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite content = WidgetFactory.createOutlinedComposite(parent);
    this.patternField = TextEntryField.createSingleLine(FileCompareStrings.getFilePatternLabel(), content);
    Control patternHint = TextControls.createWrappedLabel(ToolMessages.getWildcardHelp(), UiThread.getEventQueue().getSmallFont(), 300 * DpiUtil.getDpiFactor(content), content);
    this.requiredHint = TextControls.createLabel(ToolMessages.getMustUseVariableMessage(requiredKeys), UiThread.getEventQueue().getSmallFont(), content);
    SelectionGroup group = new SelectionGroup();
    this.builtinRadio = new RadioButtonField(ConflictSolverStrings.getBuiltInSolverName(), group, content);
    this.externalRadio = new RadioButtonField(ConflictSolverStrings.getExternalSolverName(), group, content);
    this.externalTable = new ToolParametersPanel(requiredKeys, ToolMessages.getCommandLabel(), this.getOwner(), content);
    this.externalTable.updateVariablesField();
    // Null entries become menu separators, grouping the left, right, base and merged variables.
    List variables = new ArrayList();
    variables.add(FileComparator.leftFileKey);
    variables.add(FileComparator.leftEncodingKey);
    variables.add(FileComparator.leftTitleKey);
    variables.add(null);
    variables.add(FileComparator.rightFileKey);
    variables.add(FileComparator.rightEncodingKey);
    variables.add(FileComparator.rightTitleKey);
    variables.add(null);
    variables.add(ConflictSolverConfig.baseFileKey);
    variables.add(ConflictSolverConfig.baseTitleKey);
    variables.add(null);
    variables.add(ConflictSolverConfig.mergedFileKey);
    variables.add(ConflictSolverConfig.mergedEncodingKey);
    this.externalTable.setAvailableVariables(variables);
    this.builtinRadio.addListener(this);
    this.externalRadio.addListener(this);
    this.updateEnabledState();

    CheckingEditorRegistry registry = this.getLog();
    registry.registerCheckingEditor(this.patternField, this);
    registry.registerCheckingEditor(this.builtinRadio, this);
    registry.registerCheckingEditor(this.externalRadio, this);
    this.externalTable.registerEditors(registry);
    this.patternField.applyStyle(this.layout);
    this.builtinRadio.applyStyle(this.layout);
    this.externalRadio.applyStyle(this.layout);
    this.externalTable.applyContext(this.layout);

    GridLayoutHelper grid = GridLayoutHelper.createGrid(content);
    grid.addColumnSpacing();
    grid.addColumnScaled();
    grid.addColumnPadding();
    grid.addColumnGrow();
    grid.addColumnPadding();
    grid.addColumnScaled();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.addSectionGapRow();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.placeSpan(this.patternField.getLabelControl(), 0, 0, 1, 2);
    grid.placeSpan(this.patternField.getLayoutControl(), 0, 3, 1, 3);
    grid.placeSpan(patternHint, 2, 3, 1, 3);
    grid.placeRefSpan(this.builtinRadio, 4, 0, 1, 6);
    grid.placeRefSpan(this.externalRadio, 6, 0, 1, 6);
    grid.place(this.externalTable.getCommandField().getField().getLabelControl(), 8, 1);
    grid.place(this.externalTable.getCommandField().getControl(), 8, 5);
    grid.place(this.externalTable.getVariablesField().getField().getLabelControl(), 10, 1);
    grid.place(this.externalTable.getVariablesField().getControl(), 10, 5);
    grid.placeSpan(this.requiredHint, 12, 3, 1, 3);
    return content;
  }

  /**
   * The command can be edited only for an external solver; nothing can be changed where the list
   * is not editable.
   */
  private void updateEnabledState() {
    this.patternField.setEditable(this.editable);
    this.builtinRadio.setEnabled(this.editable);
    this.externalRadio.setEnabled(this.editable);
    boolean enabled = this.editable && this.externalRadio.isSelected();
    this.externalTable.setEditable(enabled);
    this.requiredHint.setEnabled(enabled);
  }
}
