/*
 * Modal option dialog that collects an optional comment for closing a pull request. createContent
 * builds a grid holding a labelled text area. onAffirmation copies the field's text into comment
 * before the base affirmation runs. The queued close action later reads that value through
 * getComment, which stays null until the dialog is affirmed.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ClosePullRequestDialog extends OptionDialog {
  private String comment;
  private TextAreaField commentField;
  /**
   * The comment field's size, the one the other comment and message dialogs give their text area.
   */
  private final Point preferredSize = new Point(300, 75);

  public ClosePullRequestDialog(@NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
    super(268437616, "Close Pull Request", "Enter the comment which will be logged when closing the pull request.", parent);
    this.setTitle(ReviewLabels.getClosePullRequestLabel());
    this.affirmativeAction().setName("Close");
    this.setSettings("review.pullRequestClose", 400, settings);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    Composite container = WidgetFactory.createOutlinedComposite(parent);
    this.commentField = new TextAreaField("Comment", true, container);
    this.commentField.setPreferredSize(this.preferredSize);
    GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(container);
    layoutHelper.addColumnGrow();
    layoutHelper.addRowFixed();
    layoutHelper.addColumnFixed();
    layoutHelper.addRowScaled(40);
    layoutHelper.placeWithFlags(this.commentField.getLabelControl(), 0, 0, true, true, true, false);
    layoutHelper.place(this.commentField.getLayoutControl(), 2, 0);
    return container;
  }

  @Override
  protected void onAffirmation() {
    // The text is copied into a plain field because the background action reads it through
    // getComment after the dialog has been shown, not from the widget.
    this.comment = this.commentField.getTextOrNull();
    super.onAffirmation();
  }

  /**
   * Null if the dialog was never affirmed, or if getTextOrNull returned null for the field.
   */
  @Nullable
  public String getComment() {
    return this.comment;
  }
}
