/*
 * Asks for a submodule URL, prefilled from a possibly relative default, and validates that it is
 * not empty. Two buttons accept: the default one stores the URL with confirmed false;
 * initialize-and-pull stores it with confirmed true. Both paths go through storeResult, which must
 * run while the text field still exists. Callers read getUrl and isConfirmed afterwards.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog to specify a submodule URL.
 */
final class SubmoduleUrlDialog extends ValidatedDialog implements EditorChecker
{
  private final String initialUrl;
  /**
   * Despite its name, this receives the parent repository's origin URL, used as the base for
   * relative URLs.
   */
  private final String initialPath;
  private TextEntryField urlField;
  /**
   * Set only by storeResult; null until the user affirms.
   */
  private String resultUrl;
  private boolean confirmed;

  public SubmoduleUrlDialog(@Nullable String initialUrl, @Nullable String initialPath, @NotNull DialogParent parent) {
    super(268437600, SubmoduleTexts.setUrlTitle(), SubmoduleTexts.urlDescription(), parent);
    if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    this.initialUrl = initialUrl;
    this.initialPath = initialPath;
    setTitle(SubmoduleLabels.getInitializeSubmoduleText());
    affirmativeAction().setName(SubmoduleLabels.getInitializeShortText());
  }



  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent)
  {
    if (parent == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Composite container = WidgetFactory.createOutlinedComposite(parent);
    this.urlField = TextEntryField.createSingleLine(SubmoduleTexts.urlTitle(), container);
    // The prefilled value may be null when there is no default or the relative URL cannot be
    // resolved.
    this.urlField.setValue(resolveUrl(this.initialUrl, this.initialPath));
    getLog().registerCheckingEditor(this.urlField, this);
    // this.layout is the inherited layout field, not the local grid declared below.
    this.urlField.applyStyle(this.layout);


    GridLayoutHelper layout = GridLayoutHelper.createGrid(container);
    layout.addColumnScaled();
    layout.addColumnPadding();
    layout.addColumnGrow();
    layout.addRowFixed();

    layout.placeItem(this.urlField, 0, 0);
    Composite contents = container; if (contents == null) throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0])); return contents;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    // Only the URL field is checked; a null text blocks affirmation with this message.
    if ((editor == this.urlField) && (this.urlField.getTextOrNull() == null)) throw new ValidationException2("Please enter a valid URL or path for the submodule.");
  }


  @Override
  protected void populate(@NotNull ButtonBar buttonBar)
  {
    if (buttonBar == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    Button affirm = buttonBar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
    // A second affirmative button that stores the result with confirmed set to true.
    Button initAndPull = buttonBar.addButton(new SubmoduleUrlConfirmAction(this, SubmoduleLabels.getInitializeAndPullText()), ButtonRole.AFFIRMATION);
    buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);

    setDefaultButton(affirm);
    this.layout.addButton(affirm);
    this.layout.addButton(initAndPull);
  }

  @Override
  protected void onAffirmation(){
    // The default affirm button stores the result with confirmed false.
    storeResult(false);
  }

  public String getUrl() {
    return this.resultUrl;
  }

  public boolean isConfirmed() {
    return this.confirmed;
  }

  void storeResult(boolean confirmed) {
    // getRequiredText is read before super.onAffirmation, while the field still exists.
    this.resultUrl = this.urlField.getRequiredText();
    this.confirmed = confirmed;
    super.onAffirmation();
  }

  @Nullable
  private static String resolveUrl(@Nullable String initialUrl, @Nullable String initialPath) {
    String defaultUrl = initialUrl;
    // relative submodule URLs are resolved against the parent's URL
    if ((defaultUrl != null) && (initialPath != null) && ((defaultUrl.startsWith(".")) || (defaultUrl.startsWith("..")))) {
      RemoteLocation resolved = RemoteLocation.resolve(RemoteLocation.parse(initialPath), defaultUrl);
      // A failed resolution leaves no default at all, not the raw relative text.
      defaultUrl = resolved != null ? resolved.toString() : null;
    }
    return defaultUrl;
  }
}
