/*
 * Dialog offered during an ongoing rebase, with radio options to continue, skip the current patch
 * or abort. When continuing is impossible, that option is disabled with a reason and skip is
 * preselected. OK is enabled whenever any option is selected, and every option change re-evaluates
 * this. onAffirmation copies the selection into flags, and createStep then maps them to the
 * matching rebase step. createStep therefore needs the dialog to have been affirmed first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RebaseInProgressDialog extends OptionDialog implements EditorListener {

  /**
   * If continue is possible or not. It is not possible, if there are unresolved conflicts.
   */
  private final boolean canContinue;

  private final BranchCallback rebaseState;

  /**
   * Text and behaviour of this option.
   */
  private RadioButtonField continueButton;

  /**
   * Text and behaviour of this option.
   */
  private RadioButtonField skipButton;

  /**
   * Text and behaviour of this option.
   */
  private RadioButtonField abortButton;

  /**
   * If true, continue button was selected.
   */
  private boolean continueSelected;

  /**
   * If true, skip button was selected.
   */
  private boolean skipSelected;

  /**
   * If true, abort button was selected.
   */
  private boolean abortSelected;


  /**
   * Constructor.
   *
   * @param canContinue if continue is possible
   */
  public RebaseInProgressDialog(boolean canContinue, @NotNull BranchCallback rebaseState, @NotNull DialogParent shell) {
    super(268437616, "Rebase in progress", "You are currently in the middle of a rebase. Specify how you want to proceed.", Icons.getRebaseRebasing(), shell);
    // shell is passed to the superclass constructor before this check runs.
    if (rebaseState == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
    } else if (shell == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
    } else {
      this.canContinue = canContinue;
      this.rebaseState = rebaseState;
      this.setTitle(RebaseTexts.rebaseName());
    }
  }

  public void editorChanged(@NotNull CheckableEditor editor) {
    if (editor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      // Any option change re-evaluates whether OK is enabled.
      this.openShell();
    }
  }

  @NotNull
  protected Control createContent(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      Composite content = WidgetFactory.createOutlinedComposite(parent);
      SelectionGroup group = new SelectionGroup();
      // The reason decorator is attached only to the continue button, and gets text only when
      // continuing is impossible.
      LabelledDecorator reason = new LabelledDecorator();
      this.continueButton = new RadioButtonField("Continue rebase", group, reason, content);
      if (!this.canContinue) {
        reason.setLabelText("Can't continue because of unresolved conflicts.");
      }

      this.skipButton = new RadioButtonField("Skip current patch", group, content);
      this.abortButton = new RadioButtonField("Abort rebase", group, content);
      Control continueText = TextControls.createLabel(RebaseTexts.continueDescription(), UiThread.getEventQueue().getSmallFont(), content);
      Control skipText = TextControls.createLabel(RebaseTexts.skipDescription(), UiThread.getEventQueue().getSmallFont(), content);
      Control abortText = TextControls.createLabel(RebaseTexts.abortDescription(), UiThread.getEventQueue().getSmallFont(), content);
      // A preselected option makes OK usable at once; if continue is disabled, skip is preselected
      // instead.
      if (this.canContinue) {
        this.continueButton.onSelected();
      } else {
        this.continueButton.setEnabled(false);
        continueText.setEnabled(false);
        this.skipButton.onSelected();
      }

      this.continueButton.addListener(this);
      this.skipButton.addListener(this);
      this.abortButton.addListener(this);
      // The initial OK state is set explicitly after the listeners are registered.
      this.openShell();
      // The three button and description pairs are placed in the order continue, skip, abort,
      // separated by section gap rows.
      GridLayoutHelper gridLayout = GridLayoutHelper.createGrid(content);
      gridLayout.addColumnSpacing();
      gridLayout.addColumnGrow();
      gridLayout.addRowFixed();
      gridLayout.addColumnFixed();
      gridLayout.addRowFixed();
      gridLayout.addSectionGapRow();
      gridLayout.addRowFixed();
      gridLayout.addColumnFixed();
      gridLayout.addRowFixed();
      gridLayout.addSectionGapRow();
      gridLayout.addRowFixed();
      gridLayout.addColumnFixed();
      gridLayout.addRowFixed();
      gridLayout.placeRefSpan(this.continueButton, 0, 0, 1, 2);
      gridLayout.placeFull(continueText, 2, 1, 1, 1, true, true, true, false);
      gridLayout.placeRefSpan(this.skipButton, 4, 0, 1, 2);
      gridLayout.placeFull(skipText, 6, 1, 1, 1, true, true, true, false);
      gridLayout.placeRefSpan(this.abortButton, 8, 0, 1, 2);
      gridLayout.placeFull(abortText, 10, 1, 1, 1, true, true, true, false);
      if (content == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return content;
      }
    }
  }

  protected void onAffirmation() {
    // The choices are kept in flags so that createStep can still read them after the dialog has
    // closed.
    this.continueSelected = this.continueButton.isSelected();
    this.skipSelected = this.skipButton.isSelected();
    this.abortSelected = this.abortButton.isSelected();
    super.onAffirmation();
  }

  public AbstractRebaseAction createStep(RepositoryRoot repositoryRef) {
    // Since the options share one SelectionGroup, at most one flag is normally true; continue is
    // checked first.
    if (this.continueSelected) {
      return new GitRebaseContinueOperation(repositoryRef, this.rebaseState, this.getOwner());
    } else if (this.skipSelected) {
      return new RebaseSkipStep(repositoryRef, this.rebaseState);
    } else if (this.abortSelected) {
      return new RebaseAbortAction(repositoryRef, this.rebaseState);
    } else {
      // Reached when no flag was set, for instance when createStep is called without an affirmed
      // dialog.
      throw new RegistrationException();
    }
  }

  private void openShell() {
    this.setOkEnabled(this.continueButton.isSelected() || this.skipButton.isSelected() || this.abortButton.isSelected());
  }
}
