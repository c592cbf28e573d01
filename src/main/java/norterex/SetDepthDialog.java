/*
 * Dialog that asks for a fetch depth as a whole number and keeps it once confirmed. createContent
 * builds the depth field and registers it for checking, checkEditor reports any value that
 * getRequiredValue rejects, and onAffirmation stores the value that getDepth returns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SetDepthDialog extends ValidatedDialog implements EditorChecker {

  private IntRangeField depthField;
  private int depth;

  /**
   * Initialize the dialog.
   *
   * @param parent the parent context
   */
  public SetDepthDialog(@NotNull DialogParent parent) {
    super(268437616, "Set repository depth",
        "Use a large number (e.g. 100000) to set an unlimited depth.", Icons.getPull(), parent);

    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    setTitle("Set Depth");
    affirmativeAction().setName("Set Depth");
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    Composite composite = WidgetFactory.createOutlinedComposite(parent);
    // Accepts 1 through 999,999,999 and starts at 1.
    depthField = new IntRangeField("Depth", composite, 1, 999_999_999);
    depthField.setValue(1);

    CheckingEditorRegistry log = getLog();

    log.registerCheckingEditor(depthField.getField(), this);
    GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
    h.addRowFixed();
    h.addColumnScaled();
    h.addColumnPadding();
    h.addColumnScaled();
    h.placeItem(depthField.getField(), 0, 0);

    return composite;
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (editor == depthField.getField()) {
      try {
        // Only the thrown UserException matters here; the value itself is discarded and the error
        // message is replaced by a fixed one.
        depthField.getRequiredValue();
      } catch (UserException e) {
        throw new ValidationException2("Please enter a valid commit count.");
      }
    }
  }

  /**
   * Stores the entered depth and closes the dialog if the depth is valid.
   */
  @Override
  protected void onAffirmation() {
    try {
      // If the value is invalid the method returns before super.onAffirmation, so the confirmation
      // does not proceed and depth keeps its previous value.
      depth = depthField.getRequiredValue();
    } catch (UserException e) {
      return;
    }
    super.onAffirmation();
  }

  /**
   * Returns the depth the user entered.
   *
   * @return the depth
   */
  public int getDepth() {
    // Returns 0 until a valid depth has been confirmed.
    return depth;
  }
}
