/*
 * Four radio buttons share one SelectionGroup. createContent preselects the button matching the
 * state passed in, and onAffirmation turns the selection back into reviewState, overwriting the
 * initial value. The comment text is copied out of the Markdown pane at the same moment, so until
 * affirmation getReviewState returns the constructor's state and getComment returns null.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog that asks for a review outcome and an optional comment; after affirmation the chosen
 * state and text are read back through getReviewState and getComment.
 */
final class ReviewPullRequestPage extends ValidatedDialog {
  private final MarkdownPreviewPane commentField = new MarkdownPreviewPane();

  /**
   * Holds the incoming vote until affirmation and the chosen one after it; null stands for no
   * vote.
   */
  private ReviewState reviewState;
  private RadioButtonField approveButton;
  private RadioButtonField rejectButton;
  private RadioButtonField noScoreButton;
  private RadioButtonField withdrawButton;

  private String comment;

  public ReviewPullRequestPage(@Nullable ReviewState reviewState, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
    // SWT shell style: sheet, dialog trim, resizable
    super(268437616, "Review Pull Request", "Select the outcome of your review and add an additional comment.", parent);

    this.reviewState = reviewState;

    setTitle("Review Pull Request");
    setSettings("review.review", 450, settings);
    affirmativeAction().setName("Review");
  }

  @Override
  protected void onAffirmation() {
    // The checks stop at the first selected button; if none of the first three is selected, as
    // with the withdraw button, the result falls through to null.
    if (approveButton.isSelected()) {
      reviewState = ReviewState.APPROVED;
    } else if (rejectButton.isSelected()) {
      reviewState = ReviewState.REJECTED;
    } else if (noScoreButton.isSelected()) {
      reviewState = ReviewState.NO_SCORE;
    } else {
      reviewState = null;
    }

    comment = commentField.getText();
    super.onAffirmation();
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);

    SelectionGroup group = new SelectionGroup();

    approveButton = new RadioButtonField("Approve (+1)", group, composite);
    rejectButton = new RadioButtonField("Reject (-1)", group, composite);
    noScoreButton = new RadioButtonField("No Score (+0)", group, composite);
    // The withdraw label names the current vote; e.g. a REJECTED state gives "Withdraw vote (your
    // rejection)" and a null state gives "Withdraw vote (You haven't reviewed yet)".
    withdrawButton = new RadioButtonField("Withdraw vote (" + describeState(reviewState) + ")", group, composite);

    if (reviewState == ReviewState.APPROVED) {
      approveButton.onSelected();
    } else if (reviewState == ReviewState.REJECTED) {
      rejectButton.onSelected();
    } else {
      noScoreButton.onSelected();
    }

    Control commentContol = commentField.createControl(composite, "Comment");

    approveButton.applyStyle(layout);
    rejectButton.applyStyle(layout);
    noScoreButton.applyStyle(layout);
    withdrawButton.applyStyle(layout);
    commentField.applyOptions(layout);

    GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
    h.addColumnScaled();
    h.addColumnMargin();
    h.addColumnGrow();
    h.placeRef(approveButton, h.addRowFixed(), 0);
    h.addColumnFixed();
    h.placeRef(rejectButton, h.addRowFixed(), 0);
    h.addColumnFixed();
    h.placeRef(noScoreButton, h.addRowFixed(), 0);
    h.addColumnFixed();
    h.placeRef(withdrawButton, h.addRowFixed(), 0);
    h.addSectionGapRow();
    h.placeSpan(commentContol, h.addRowScaled(200), 0, 1, 3);

    return composite;
  }

  @NotNull
  private static String describeState(@Nullable ReviewState state) {
    // Any state other than null, APPROVED and REJECTED is checked to be NO_SCORE.
    if (state == null) {
      return "You haven't reviewed yet";
    } else if (state == ReviewState.APPROVED) {
      return "your approval";
    } else if (state == ReviewState.REJECTED) {
      return "your rejection";
    } else {
      Assertions.check(state == ReviewState.NO_SCORE);
      return "your no-score vote";
    }
  }

  @Nullable
  public ReviewState getReviewState() {
    return reviewState;
  }

  @Nullable
  public String getComment() {
    return comment;
  }
}
