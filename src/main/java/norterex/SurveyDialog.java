/*
 * Shows a survey as a dialog. createContent builds one radio button or checkbox per SurveyOption
 * plus a comment box. populate adds the Submit, Remind Later and Skip buttons and a privacy
 * statement link. Submit and Remind Later call back into submitOrDismiss. Submitting collects each
 * option's state and the comment, runs SurveySubmitTask under a progress dialog, shows a result
 * dialog and closes with 2 on success or -1 on failure.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

public final class SurveyDialog extends OptionDialog
{

  /**
   * The handler ignores the choice and checks only dismissed. Remind Later therefore suppresses
   * onComplete, while any other outcome that reaches the handler runs it.
   */
  public static void show(@NotNull SurveyConfig survey, @NotNull SurveyContext context, @NotNull final Runnable onComplete, @NotNull final DialogParent parent)
  {
    final SurveyDialog gui = new SurveyDialog(survey, context, parent);
    gui.show((OptionHandler) choice -> {
      if (gui.dismissed)
        return;

      onComplete.run();
    });
  }


  private final SurveyConfig survey;
  private final SurveyContext context;

  /**
   * Filled in createContent and read in submitOrDismiss. SurveyOption has no equals override, so
   * keys are the option instances, and two identical config lines give two entries.
   */
  private final Map optionControls = new HashMap();
  private final UiAction submitAction;
  private final UiAction remindLaterAction;
  /**
   * Assigned in createContent, so submitOrDismiss can only run after the content has been built.
   */
  private TextAreaField commentBox;
  /**
   * Assigned in populate right after the link is added. The link listener reads it only when
   * clicked, by which point it is set.
   */
  private PrivacyLink privacyLink;
  /**
   * Set only on the Remind Later path, before the dialog is cancelled.
   */
  private boolean dismissed;


  private SurveyDialog(@NotNull final SurveyConfig survey, @NotNull final SurveyContext context, @NotNull final DialogParent parent)
  {
    // The survey title and description become the dialog's header texts, while setTitle below sets
    // the window title.
    super(268437600,
        survey.getTitle(), survey.getDescription(), parent);

    this.survey = survey;
    this.context = context;
    setTitle(AppLocations.getSecondaryPath() + " User Survey");
    markAlwaysVisible();

    this.submitAction = new SubmitAction(this);
    this.submitAction.setName(survey.getContactPrompt());

    this.remindLaterAction = new RemindLaterAction(this);
    this.remindLaterAction.setName("Remind me Later");
    this.remindLaterAction.refreshEnabled();

    // Skip reuses the base cancel action with a new label and does not set dismissed, so
    // onComplete still runs for it.
    cancelAction().setName("Skip");
  }


  @SuppressWarnings("unchecked")
  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite parent)
  {
    final Composite content = WidgetFactory.createOutlinedComposite(parent);

    // Created on the first yes/no option so every radio button shares one group. No group is
    // created if the survey has none.
    SelectionGroup radioGroup = null;
    final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(content);
    layoutHelper.addColumnSpacing();
    layoutHelper.addColumnGrow();

    final Control topLabel = WidgetFactory.createWrappedLabel(this.survey.getQuestionLabel(), content);
    layoutHelper.placeSpan(topLabel, layoutHelper.addRowFixed(), 0, 1, 2);

    // Starts true so the first option gets a section gap row below the question label.
    boolean lastHasHint = true;
    for (Iterator i = this.survey.getOptions().iterator(); i.hasNext(); ) {
      final SurveyOption op = (SurveyOption) i.next();

      final String label = op.getLabel();
      final CheckableEditor editor;
      if (op.isYesNo()) {
        if (radioGroup == null)
          radioGroup = new SelectionGroup();
        editor = new RadioButtonField(label, radioGroup, content);
      } else
        editor = new CheckboxField(label, content);

      this.optionControls.put(op, editor);
      editor.applyStyle(this.layout);

      // Example: with options A (hint), B (no hint) and C, both A and B get a gap row, and C gets
      // an extra fixed column because B had no hint.
      if (!lastHasHint)
        layoutHelper.addColumnFixed();
      else
        layoutHelper.addSectionGapRow();
      layoutHelper.placeFull(editor.getControl(), layoutHelper.addRowFixed(), 0, 1, 2, true, true, true, false);

      final String hint = op.getHint();
      if (hint != null) {
        layoutHelper.addColumnFixed();

        // The hint wraps at 400 pixels times the DPI factor, so a factor of 2 gives 800. It goes
        // in column 1, past the spacing column.
        final Control l = TextControls.createWrappedLabel(hint, UiThread.getEventQueue().getSmallFont(), 400 * DpiUtil.getDpiFactor(content), content);
        layoutHelper.place(l, layoutHelper.addRowFixed(), 1);
      }

      lastHasHint = hint != null;
    }

    this.commentBox = new TextAreaField("Optional comments (include your email address if you want to be contacted by " + AppLocations.getSenaryPath() + ")", true, content);
    this.commentBox.setPreferredSize(new Point(300, 100));

    final Control commentLabel = this.commentBox.getLabelControl();

    layoutHelper.addSectionGapRow();
    layoutHelper.placeSpan(commentLabel, layoutHelper.addRowFixed(), 0, 1, 2);
    layoutHelper.addColumnFixed();
    // This is the only row added with addRowScaled; every other row is fixed.
    layoutHelper.placeSpan(this.commentBox.getLayoutControl(), layoutHelper.addRowScaled(), 0, 1, 2);

    return content;
  }


  @Override
  protected void populate(@NotNull final ButtonBar buttonBar)
  {
    // Submit and Remind Later both take the affirmation role, and Submit becomes the default
    // button.
    final Button okButton = buttonBar.addButton(this.submitAction, ButtonRole.AFFIRMATION);
		final Button remindButton = buttonBar.addButton(this.remindLaterAction, ButtonRole.AFFIRMATION);
		buttonBar.addButton(cancelAction(), ButtonRole.CANCEL);
    setDefaultButton(okButton);
    this.layout.addButton(okButton);
	this.layout.addButton(remindButton);

    // The listener ignores the event and the href, and opens privacyLink.
    final Link link = buttonBar.addLink("<a href=\"click\">Privacy Statement</a>", event -> this.privacyLink.open());

    this.privacyLink = new PrivacyLink(link);
    final String company = AppLocations.getSenaryPath();
    final String product = AppLocations.getSecondaryPath();
    // Headings go through setText and body lines through setLinkData, separated by one newline, or
    // two between sections.
    final StyledTextBuilder builder = new StyledTextBuilder();
    builder.setText("Which information will be submitted?");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData(product + " will submit your votes and comments as entered in this dialog,");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData("your operating system name and version, your " + product + " version number");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData("and the signature line (hash) of your license file to assert unique votes.");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData("No other information will be submitted.");
    builder.ensureTrailingNewlines(2);
    builder.setText("Use of Your Submitted Information");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData(company + " collects and uses this information solely for the purpose of");
    builder.ensureTrailingNewlines(1);
    builder.setLinkData("making development plans for " + product + ".");
    // The security section is added only when the feedback URL protocol equals exactly "https".
    if (this.survey.getFeedbackUrl().getProtocol().equals("https")) {
      builder.ensureTrailingNewlines(2);
      builder.setText("Security of Your Submitted Information");
      builder.ensureTrailingNewlines(1);
      builder.setLinkData("Your submitted information will be protect through the use of encryption,");
      builder.ensureTrailingNewlines(1);
      builder.setLinkData("specifically the Secure Socket Layer (SSL) protocol.");
    }

    this.privacyLink.show(builder);
  }


  void submitOrDismiss(final boolean submit)
  {
    // dismissed must be set before onCancel, because the show handler reads it when the dialog
    // closes.
    if (!submit) {
      this.dismissed = true;
      super.onCancel();
      return;
    }

    final Map options = new HashMap();
    // HashMap iteration order is unspecified, but the result is itself a map, so order does not
    // matter.
    for (Iterator i = this.optionControls.keySet().iterator(); i.hasNext(); ) {
      final SurveyOption op = (SurveyOption) i.next();
      final CheckableEditor editor = (CheckableEditor) this.optionControls.get(op);
      final boolean isChecked;
      // Checkboxes report through isChecked and radio buttons through isSelected. Any other editor
      // type throws RegistrationException.
      if (editor instanceof CheckboxField)
        isChecked = ((CheckboxField) editor).isChecked();
      else if (editor instanceof RadioButtonField)
        isChecked = ((RadioButtonField) editor).isSelected();
      else
        throw new RegistrationException();

      options.put(op, isChecked);
    }

    final String comment = this.commentBox.getRequiredText();
    final DialogParent parent = getOwner();
    // The callback receives null on success and returns a function that closes the dialog with 2.
    // On failure it returns one that closes with -1.
    ProgressDialog.showTask(new SurveySubmitTask(this.survey, options, comment, error -> {
      if (error == null) {
        Dialogs.showWarningSync(getTitle(), "Thank you for your feedback!", "Your feedback has been successfully sent to " + AppLocations.getSenaryPath() + ".", false, parent);
        return result -> close(2);
      }

      // An empty message counts as no message. A non-empty one is appended directly after
      // "Details:" with no space between.
      String details = TextUtils.emptyToNull(error.getMessage());
      final StringBuilder s = new StringBuilder();
      s.append("An error occurred while sending your feedback to ");
      s.append(this.survey.getFeedbackUrl().getHost());
      s.append(".");
      if (details != null) {
        s.append("\nDetails:");
        s.append(details);
      }

      Dialogs.showErrorSync(
              getTitle(),
              "Sorry, your feedback could not be submitted.",
              s.toString(),
              false,
              parent);

      return result -> close(-1);
    }, this.context, parent), this.context.getExecutor(), getTitle(), false, true, parent);
  }
}
