/*
 * Collects the assignees for a pull request in a dialog with one text editor, prefilled from the
 * given names, and a Markdown comment pane. The editor is checked live through checkEditor, which
 * runs the same PullRequestCreateDialog.parseAssignees call that onAffirmation later uses to fill
 * resolvedAssignees. Once the dialog is affirmed, callers read the results through
 * getResolvedAssignees and getComment.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AssignPullRequestPage extends ValidatedDialog implements EditorChecker {
  private final List assignees;
  private final UserDirectory assigneeSource;

  /**
   * Filled only in onAffirmation, so it stays empty until the dialog is affirmed.
   */
  private final List resolvedAssignees = new ArrayList();
  private final MarkdownPreviewPane commentField = new MarkdownPreviewPane();

  private TextEntryField editor;
  private String comment;

  public AssignPullRequestPage(
          @NotNull String title, @NotNull String change, @NotNull List assignees,
          @Nullable UserDirectory assigneeSource, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
    // SWT shell style: sheet, dialog trim, resizable
    super(268437616, change, "Enter the user(s) to which the Pull Request should be assigned to.", parent);

    this.assignees = assignees;
    this.assigneeSource = assigneeSource;

    setTitle(title);
    setSettings("review.changeState", 450, settings);
    affirmativeAction().setName(title);
  }

  @Override
  public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
    // Only the assignee editor is validated here; any ValidationException2 from parseAssignees
    // propagates to the caller, and the parsed list itself is discarded.
    if (editor == this.editor) {
      PullRequestCreateDialog.parseAssignees(this.editor.getRequiredText(), assigneeSource);
    }
  }

  @Override
  protected void onAffirmation() {
    try {
      resolvedAssignees.addAll(PullRequestCreateDialog.parseAssignees(editor.getRequiredText(), assigneeSource));

      comment = commentField.getText();
    } catch (ValidationException2 exception) {
      // A parse failure is rethrown unchecked as RegistrationException, so super.onAffirmation is
      // not reached and comment stays unset.
      throw new RegistrationException(exception);
    }
    super.onAffirmation();
  }

  @NotNull
  @Override
  protected Control createContent(@NotNull Composite parent) {
    Composite composite = WidgetFactory.createOutlinedComposite(parent);

    this.editor = PullRequestCreateDialog.createAssigneesEditor(assigneeSource, composite);
    StringBuilder te = new StringBuilder();
    // Joins the names with ", " and puts a user's first alias in place of the name when
    // assigneeSource knows that user; e.g. [a, b], where b has aliases [b1], becomes "a, b1".
    for (Iterator i = assignees.iterator(); i.hasNext();) {
      String s = (String)i.next();
      User ui = assigneeSource != null ? assigneeSource.findUser(s) : null;
      if (ui != null && ui.getAliases().size() > 0) {
        s = ui.getAliases().get(0);
      }
      te.append(s);
      if (i.hasNext()) {
        te.append(", ");
      }
    }
    this.editor.setValue(te.toString());
    // Registers this page as the checker, so checkEditor runs for the assignee editor.
    getLog().registerCheckingEditor(this.editor, this);

    Control commentContol = commentField.createControl(composite, "Comment");
    commentField.registerEditor(getLog(), this);

    editor.applyStyle(layout);
    commentField.applyOptions(layout);

    GridLayoutHelper h = GridLayoutHelper.createGrid(composite);
    h.addColumnScaled();
    h.addColumnMargin();
    h.addColumnGrow();
    h.placeItem(editor, h.addRowFixed(), 0);
    h.addSectionGapRow();
    h.placeSpan(commentContol, h.addRowScaled(200), 0, 1, 3);

    return composite;
  }

  @NotNull
  public List getResolvedAssignees() {
    return Collections.unmodifiableList(resolvedAssignees);
  }

  @Nullable
  public String getComment() {
    return comment;
  }
}
