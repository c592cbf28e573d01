/*
 * Dialog that edits one FileComparator: a pattern field, three radio buttons for built-in,
 * external diff and external viewer, and one ToolParametersPanel each for the diff and viewer
 * commands. createContent builds every control, so it has to run before setValue passes the
 * comparator to loadSettings. Radio changes reach editorChanged, which enables only the panel of
 * the selected mode. openShell validates that panel's parameters against the variables it may use,
 * and consumeValue writes the controls back through saveSettings before handing the comparator on.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class FileComparatorEditor extends ValueShellBase implements EditorListener, EditorChecker {
  /**
   * Keys shown in the diff panel's must-use message and given to its panel; fileKeys plays the
   * same part for the viewer.
   */
  private static final Set leftRightKeys;
  private static final Set fileKeys;
  /**
   * Extra variables beyond the six standard ones; they are offered in the diff menu and accepted
   * by validation, and the list is iterated without a null check, so it must not be null.
   */
  private final List extraKeys;
  /**
   * Small-font label showing the must-use message for leftRightKeys; updateEnabledState enables it
   * only while the external diff radio is selected.
   */
  private Control externalDiffCombo;
  /**
   * Same kind of label for fileKeys, tied to the external viewer radio.
   */
  private Control externalViewerCombo;
  private TextEntryField patternField;
  private RadioButtonField builtinRadio;
  private RadioButtonField externalDiffRadio;
  private RadioButtonField externalViewerRadio;
  private ToolParametersPanel externalDiffTable;
  private ToolParametersPanel externalViewerTable;

  static {
    leftRightKeys = CollectionUtils.linkedSetOf(FileComparator.leftFileKey, new ToolVariable[]{FileComparator.rightFileKey});
    fileKeys = Collections.singleton(FileComparator.fileKey);
  }

  public FileComparatorEditor(String title, String confirmLabel, List extraKeys, @NotNull DialogParent parent) {
    // The fixed help text goes to the base shell; parent is checked only after super has already
    // received it.
    super(title, "Define the file pattern (e.g. *.png) and select the compare command which should be used to compare files matching the file pattern.", confirmLabel, parent);
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      this.extraKeys = extraKeys;
    }
  }

  /**
   * Only the pattern field is checked: an empty pattern (getTextOrNull returning null) is rejected
   * with the pattern-required message, and the radios registered here always pass.
   */
  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      if (editor == this.patternField && this.patternField.getTextOrNull() == null) {
        throw new ValidationException2(FileCompareStrings.getPatternRequiredMessage());
      }
    }
  }

  /**
   * Runs the base openShell first, then validates the parameters of the selected external mode;
   * with built-in selected nothing is validated. A UserException is rethrown as
   * ValidationException2 carrying its details.
   */
  @Override
  protected void openShell() throws ValidationException2 {
    super.openShell();

    try {
      if (this.externalDiffRadio.isSelected()) {
        // The diff command may use the six left and right keys plus every non-null extra key; null
        // entries in extraKeys are skipped.
        Set allowedKeys = new HashSet();
        allowedKeys.add(FileComparator.leftFileKey);
        allowedKeys.add(FileComparator.rightFileKey);
        allowedKeys.add(FileComparator.leftEncodingKey);
        allowedKeys.add(FileComparator.leftTitleKey);
        allowedKeys.add(FileComparator.rightEncodingKey);
        allowedKeys.add(FileComparator.rightTitleKey);
        Iterator iterator = this.extraKeys.iterator();

        while(iterator.hasNext()) {
          ToolVariable key = (ToolVariable)iterator.next();
          if (key != null) {
            allowedKeys.add(key);
          }
        }

        List parameters = this.externalDiffTable.getParameters();
        this.externalDiffTable.validateParameters(parameters, allowedKeys, null);
      } else if (this.externalViewerRadio.isSelected()) {
        List parameters = this.externalViewerTable.getParameters();
        // The viewer command may use only fileKey.
        this.externalViewerTable.validateParameters(parameters, Collections.singleton(FileComparator.fileKey), null);
      }

    } catch (UserException ex) {
      throw new ValidationException2(ex.getDetails());
    }
  }

  @Override
  protected void onReady() {
    this.patternField.focus();
  }

  /**
   * Selects the radio for the stored type and loads the command into the matching panel; the
   * built-in case fills neither panel. The else branch covers type 2 and any other value that is
   * neither none nor external.
   */
  protected void loadSettings(@NotNull FileComparator comparator) {
    if (comparator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.patternField.setValue(comparator.getFilePattern());
      if (comparator.isNone()) {
        this.builtinRadio.onSelected();
      } else if (comparator.isExternal()) {
        this.externalDiffRadio.onSelected();
        this.externalDiffTable.setTool(comparator.getExternalCompare());
        // The panel not in use gets a null first value and a parameter string made from the key
        // names: the file key for the viewer, the left and right file keys joined by a space for
        // the diff.
        this.externalViewerTable.setValues(null, FileComparator.fileKey.getName());
      } else {
        this.externalViewerRadio.onSelected();
        this.externalViewerTable.setTool(comparator.getExternalCompare());
        this.externalDiffTable.setValues(null, FileComparator.leftFileKey.getName() + ' ' + FileComparator.rightFileKey.getName());
      }

      this.updateEnabledState();
    }
  }

  /**
   * A null comparator is replaced by a new one. Pattern and type are set before validateTool runs,
   * so they stay set on the comparator even when validation fails and the consumer is not called.
   */
  protected void saveSettings(FileComparator comparator, ObjectConsumer consumer) {
    if (comparator == null) {
      comparator = new FileComparator();
    }

    comparator.setFilePattern(this.patternField.getRequiredText());

    try {
      if (this.builtinRadio.isSelected()) {
        comparator.setNone();
      } else {
        if (this.externalDiffRadio.isSelected()) {
          comparator.setExternal();
          // Validation gets the comparator's own command and an empty variable map.
          this.externalDiffTable.validateTool(comparator.getExternalCompare(), CollectionUtils.converterFor(Collections.emptyMap()));
        } else {
          // Reaching this branch requires the viewer radio to be selected, because the group has
          // only three radios.
          Assertions.check(this.externalViewerRadio.isSelected());
          comparator.setExternalViewer();
          this.externalViewerTable.validateTool(comparator.getExternalCompare(), CollectionUtils.converterFor(Collections.emptyMap()));
        }
      }
    } catch (UserException ex) {
      ExceptionDisplay.show(ex, this.getOwner());
      return;
    }

    consumer.consume(comparator);
  }

  /**
   * Only the three radios affect enablement; pattern edits need no update here.
   */
  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      if (editor == this.builtinRadio || editor == this.externalDiffRadio || editor == this.externalViewerRadio) {
        this.updateEnabledState();
      }

    }
  }

  /**
   * Controls, listeners and checkers are set up in this order because updateEnabledState and
   * registerEditors dereference the radios, both panels and both hint labels, so every one must
   * exist first.
   */
  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      Composite content = WidgetFactory.createOutlinedComposite(parent);
      GridLayoutHelper patternRow = this.createPatternRow(content);
      this.externalDiffCombo = TextControls.createLabel(ToolMessages.getMustUseVariableMessage(leftRightKeys), UiThread.getEventQueue().getSmallFont(), content);
      this.externalViewerCombo = TextControls.createLabel(ToolMessages.getMustUseVariableMessage(fileKeys), UiThread.getEventQueue().getSmallFont(), content);
      SelectionGroup group = new SelectionGroup();
      this.builtinRadio = new RadioButtonField(FileCompareStrings.getBuiltinCompareLabel(), group, content);
      this.externalDiffRadio = new RadioButtonField(FileCompareStrings.getExternalDiffLabel(), group, content);
      this.externalViewerRadio = new RadioButtonField(FileCompareStrings.getExternalViewerLabel(), group, content);
      this.externalDiffTable = new ToolParametersPanel(leftRightKeys, ToolMessages.getCommandLabel(), this.getOwner(), content);
      this.externalDiffTable.updateVariablesField();
      // Menu entries in groups: left and right files, then left encoding and title, then right
      // encoding and title. Null entries separate the groups, and FileColumnApplier calls
      // refreshDirty for a null entry instead of adding an item.
      ArrayList variables = new ArrayList();
      variables.add(FileComparator.leftFileKey);
      variables.add(FileComparator.rightFileKey);
      variables.add(null);
      variables.add(FileComparator.leftEncodingKey);
      variables.add(FileComparator.leftTitleKey);
      variables.add(null);
      variables.add(FileComparator.rightEncodingKey);
      variables.add(FileComparator.rightTitleKey);
      // The separator and extra keys are added only when there are extras, so the list never ends
      // in a null.
      if (this.extraKeys.size() > 0) {
        variables.add(null);
        variables.addAll(this.extraKeys);
      }

      this.externalDiffTable.setAvailableVariables(variables);
      this.externalViewerTable = new ToolParametersPanel(fileKeys, ToolMessages.getCommandLabel(), this.getOwner(), content);
      this.externalViewerTable.setAvailableVariables(Collections.singleton(FileComparator.fileKey));
      this.externalViewerTable.updateVariablesField();
      this.builtinRadio.addListener(this);
      this.externalDiffRadio.addListener(this);
      this.externalViewerRadio.addListener(this);
      this.updateEnabledState();
      this.registerEditors(this.getLog());
      this.patternField.applyStyle(this.layout);
      this.builtinRadio.applyStyle(this.layout);
      this.externalDiffRadio.applyStyle(this.layout);
      this.externalDiffTable.applyContext(this.layout);
      this.externalViewerRadio.applyStyle(this.layout);
      this.externalViewerTable.applyContext(this.layout);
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
      grid.addSectionGapRow();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      grid.addColumnFixed();
      grid.addRowFixed();
      // Each panel's label sits in column 1 and its control in column 5 of the same even row; the
      // pattern row and the radios span all six columns, and each hint label starts at column 3
      // below its panel.
      grid.placeGridSpan(patternRow, 0, 0, 1, 6);
      grid.placeRefSpan(this.builtinRadio, 2, 0, 1, 6);
      grid.placeRefSpan(this.externalDiffRadio, 4, 0, 1, 6);
      grid.place(this.externalDiffTable.getCommandField().getField().getLabelControl(), 6, 1);
      grid.place(this.externalDiffTable.getCommandField().getControl(), 6, 5);
      grid.place(this.externalDiffTable.getVariablesField().getField().getLabelControl(), 8, 1);
      grid.place(this.externalDiffTable.getVariablesField().getControl(), 8, 5);
      grid.placeSpan(this.externalDiffCombo, 10, 3, 1, 3);
      grid.placeRefSpan(this.externalViewerRadio, 12, 0, 1, 6);
      grid.place(this.externalViewerTable.getCommandField().getField().getLabelControl(), 14, 1);
      grid.place(this.externalViewerTable.getCommandField().getControl(), 14, 5);
      grid.place(this.externalViewerTable.getVariablesField().getField().getLabelControl(), 16, 1);
      grid.place(this.externalViewerTable.getVariablesField().getControl(), 16, 5);
      grid.placeSpan(this.externalViewerCombo, 18, 3, 1, 3);
      if (content == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return content;
      }
    }
  }

  /**
   * Creates patternField as a side effect, so it must run before anything that uses that field.
   * The wildcard help is wrapped at 300 pixels times the DPI factor, for example 600 at factor 2.
   */
  private GridLayoutHelper createPatternRow(Composite parent) {
    this.patternField = TextEntryField.createSingleLine(FileCompareStrings.getFilePatternLabel(), parent);
    GridLayoutHelper grid = new GridLayoutHelper(parent);
    grid.addColumnScaled();
    grid.addColumnPadding();
    grid.addColumnGrow();
    grid.addRowFixed();
    grid.addColumnFixed();
    grid.addRowFixed();
    grid.placeItem(this.patternField, 0, 0);
    grid.place(TextControls.createWrappedLabel(ToolMessages.getWildcardHelp(), UiThread.getEventQueue().getSmallFont(), 300 * DpiUtil.getDpiFactor(parent), parent), 2, 2);
    return grid;
  }

  /**
   * The pattern field and the radios are checked by this editor, while each panel registers its
   * own editors.
   */
  private void registerEditors(CheckingEditorRegistry registry) {
    registry.registerCheckingEditor(this.patternField, this);
    registry.registerCheckingEditor(this.builtinRadio, this);
    registry.registerCheckingEditor(this.externalDiffRadio, this);
    registry.registerCheckingEditor(this.externalViewerRadio, this);
    this.externalDiffTable.registerEditors(registry);
    this.externalViewerTable.registerEditors(registry);
  }

  /**
   * Each panel and its hint label are enabled only with their own radio, so selecting built-in
   * disables both.
   */
  private void updateEnabledState() {
    boolean enabled = this.externalDiffRadio.isSelected();
    this.externalDiffTable.setEditable(enabled);
    this.externalDiffCombo.setEnabled(enabled);
    enabled = this.externalViewerRadio.isSelected();
    this.externalViewerTable.setEditable(enabled);
    this.externalViewerCombo.setEnabled(enabled);
  }

  /**
   * A null value reaches saveSettings, which then creates a new comparator.
   */
  @Override
  protected void consumeValue(Object value, ObjectConsumer consumer) {
    this.saveSettings((FileComparator)value, consumer);
  }

  /**
   * Any value that is not a FileComparator fails the cast with ClassCastException.
   */
  @Override
  protected void setValue(@NotNull Object value) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      this.loadSettings((FileComparator)value);
    }
  }

}
