/*
 * Builds the editor settings UI: a tab-size slider field and a three-option whitespace radio group
 * on a grid, both bound to an EditorSettings object. The panel listens to both editors and writes
 * each change straight into the settings, which forward it to the view. create wraps a panel,
 * through EditorSettingsControlFactory, in an EditorSettingsTask that opens the dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class EditorSettingsPanel implements EditorListener {

  public static EditorSettingsTask create(@NotNull EditorGroup view, @NotNull EditorSettings settings, DialogParent p) {
    return new EditorSettingsTask(
        new EditorSettingsControlFactory(
            settings,
            view),
        p);
  }

  private final EditorSettings settings;
  protected final EditorGroup view;

  private IntegerSliderField tabSizeSpinner;
  private RadioGroup whitespaceCombo;

  public EditorSettingsPanel(EditorSettings settings, EditorGroup view) {
    this.settings = settings;
    this.view = view;
  }

  @Override
  public void editorChanged(@NotNull CheckableEditor editor) {

    // The two editors are told apart by identity. Both fields are set only in createControl, so
    // changes arrive only after the control has been built.
    if (editor == this.tabSizeSpinner) {
      this.settings.setTabSize(this.tabSizeSpinner.getValue(), this.view);
    } else if (editor == this.whitespaceCombo) {
      this.settings.setWhitespaces(
          ((Integer) this.whitespaceCombo.getValue()).intValue(),
          this.view);
    }
  }

  @NotNull
  public Control createControl(MnemonicAssigner assign, Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);

    this.tabSizeSpinner =
        new IntegerSliderField(SettingsLabels.getTabSizeLabel(), composite);
    this.tabSizeSpinner.setValue(this.settings.getTabSize());
    this.tabSizeSpinner.addListener(this);

    this.whitespaceCombo =
        RadioGroup.createRadioGroupWithComparator(
            SettingsLabels.getShowWhitespacesLabel(),
            HashStrategy.EQUALS_STRATEGY,
            composite);
    // The option values 0, 1 and 2 are the whitespace modes EditorSettings accepts. selectValue
    // matches by equals, so the stored int picks its option.
    this.whitespaceCombo.addOption("None", new Integer(0));
    this.whitespaceCombo.addOption("All", new Integer(1));
    this.whitespaceCombo.addOption("Trailing and changed", new Integer(2));
    this.whitespaceCombo.selectValue(Integer.valueOf(this.settings.getWhitespaces()));
    this.whitespaceCombo.addListener(this);

    // Both editors register with the assigner, which EditorSettingsDialogPage runs once the
    // content is built.
    this.tabSizeSpinner.applyStyle(assign);
    this.whitespaceCombo.applyStyle(assign);

    GridLayoutHelper helper = GridLayoutHelper.createGrid(composite);
    helper.addColumnScaled();
    helper.addColumnPadding();
    helper.addColumnWeighted();
    helper.addColumnWeighted();
    helper.addRowFixed();
    helper.addColumnFixed();
    helper.addRowFixed();
    helper.placeItem(this.tabSizeSpinner, 0, 0);
    helper.placeItem(this.whitespaceCombo, 2, 0);

    return composite;
  }
}
