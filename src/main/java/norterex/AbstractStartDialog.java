/*
 * Collects a name for a new branch-like ref and checks it as the user types. createContent builds
 * the name field and a result label, then registers this dialog as the checker of that field, so
 * checkEditor tests the raw name against existingNames, adds namePrefix, validates the combined
 * ref name and shows it on success. The typed text is copied into savedName when the dialog is
 * disposed. createAction wraps the dialog in a StartDialogAction, and subclasses supply
 * startOperation.
 */
package norterex;

import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

abstract class AbstractStartDialog extends ValidatedDialog
    implements EditorChecker {

  final ValueHolder2 defaultNameProvider;
  private final String fallbackName;
  private final String branchType;
  private final String typeName;
  private final String namePrefix;
  /**
   * Holds names without namePrefix: checkEditor compares the raw typed name with these, so stored
   * names must be unprefixed to be caught as duplicates.
   */
  private final Set existingNames;
  private TextEntryField nameField;
  private Label resultLabel;
  /**
   * Set by onDispose from the name field and null until then.
   */
  protected String savedName;

  protected abstract void startOperation(@NotNull ProviderChecker worker, @NotNull PathChangeListener callback, @NotNull CommandListener options) throws NorteRexException;

  protected AbstractStartDialog(
      String namePrefix,
      Set existingNames,
      ValueHolder2 defaultNameProvider,
      String fallbackName,
      String branchType,
      String typeName,
      String hint,
      Image icon,
      WindowStateProvider state,
      DialogParent owner) {

    super(268437616, "Start a new " + typeName, hint, icon, owner);

    this.namePrefix = namePrefix;
    this.existingNames = existingNames;
    this.defaultNameProvider = defaultNameProvider;
    this.fallbackName = fallbackName;
    this.branchType = branchType;
    this.typeName = typeName;

    // Window settings are kept under typeName plus ".start", for example "feature.start" when
    // typeName is "feature".
    setSettings(typeName + ".start", 300, 50, state);
    setTitle("Start " + this.branchType);

    affirmativeAction().setName("Start");
  }

  @NotNull
  @Override
  protected final Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    Composite composite = WidgetFactory.createOutlinedComposite(parent);

    // The name field must exist before applyNameLayout and registerCheckingEditor use it and
    // before layoutControls places it.
    createNameField(composite);
    applyNameLayout(this.layout);
    this.getLog().registerCheckingEditor(this.nameField, this);
    GridLayoutHelper grid = GridLayoutHelper.createGrid(composite);
    this.layoutControls(grid);

    if (composite == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return composite;
    }
  }

  @Override
  @SneakyThrows
  public final void checkEditor(@NotNull CheckableEditor editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    try {
      String singleName = this.nameField.getTextOrNull();

      String fullName;
      String errorMessage;
      // A null text is rejected with no message; the catch below still blanks the result label.
      if (singleName == null) {
        throw new ValidationException2();
      }

      // The duplicate check uses the name before the prefix is added: with prefix "feature/" and
      // "login" in existingNames, typing "login" fails here.
      if (this.existingNames.contains(singleName)) {
        throw new ValidationException2("A " + this.typeName + " with this name already exists. Choose a different name.");
      }

      // Only a unique name reaches this point; "feature/" plus "login" gives "feature/login", and
      // a non-null result from validateRefName is the error text.
      fullName = this.namePrefix + singleName;
      errorMessage = TagUtils.validateRefName(fullName);

      if (errorMessage != null) {
        throw new ValidationException2("Invalid " + this.typeName + " name: " + errorMessage);
      }

      this.resultLabel.setText("Resulting Branch: " + fullName);
    } catch (ValidationException2 e) {
      this.resultLabel.setText("");
      throw e;
    }
  }

  @Override
  protected void onDispose() {
    // The text is captured before the superclass dispose step runs.
    this.savedName = this.nameField.getRequiredText();
    super.onDispose();
  }

  public final AbstractEnvironmentAction createAction(GitRepoSnapshot repo, GitFlowConfig gitflowConfig) {
    return new StartDialogAction(this, repo, gitflowConfig);
  }

  /**
   * Pre-fills the field with the provider's value, or fallbackName when that is null, and attaches
   * a NameVerifyListener bound to this dialog.
   */
  protected void createNameField(Composite parent) {
    this.nameField = new TextEntryField(this.branchType + " Name", false, parent);
    this.nameField.setValue(this.defaultName());
    this.nameField.ensureTextControl().addVerifyListener(new NameVerifyListener(this));
    this.resultLabel = WidgetFactory.createLabel(parent);
    this.resultLabel.setFont(UiThread.getEventQueue().getDefaultFont());
  }

  protected void applyNameLayout(MnemonicAssigner mnemonics) {
    this.nameField.applyStyle(mnemonics);
  }

  /**
   * Three columns (scaled, padding, growing) hold the name field at column 0 in the first row; a
   * fixed column is then added and the result label goes to column 2 of a new row.
   */
  protected void layoutControls(GridLayoutHelper layout) {
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.placeItem(this.nameField, layout.addRowFixed(), 0);
    layout.addColumnFixed();
    layout.place(this.resultLabel, layout.addRowFixed(), 2);
  }

  /**
   * @return the provided default name, or the fallback name if there is none
   */
  private String defaultName() {
    String name = (String) this.defaultNameProvider.getValue();
    return name != null ? name : this.fallbackName;
  }
}
