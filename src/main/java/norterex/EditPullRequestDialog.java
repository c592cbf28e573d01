/*
 * Edit dialog for an existing pull request, with a description area and an assignee field.
 * createContent fills the description from the pull request's entries, marking each version with a
 * header when there are several. It fills the assignees as a comma-separated list, showing each
 * user by a first alias where one exists. Both editors are registered for checking through
 * checkEditor. onAffirmation stores the description and the parsed reviewers, which
 * EditPullRequestJob reads through getDescription and getReviewers.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditPullRequestDialog extends ValidatedDialog implements EditorChecker {
    private final RepoHandle pullRequest;
    private final UserDirectory details;
    /**
     * Filled only by onAffirmation, which appends to it; nothing here clears it.
     */
    private final List reviewers = new ArrayList();
    private TextAreaField descriptionEditor;
    private TextEntryField assigneeEditor;
    /**
     * Null until affirmation; getDescription throws before then.
     */
    private String description;

    /**
     * details may be null; assignees are then shown as stored and parsing receives null.
     */
    public EditPullRequestDialog(@NotNull RepoHandle pullRequest, @Nullable UserDirectory details, @NotNull WindowStateProvider ts, @NotNull DialogParent parent) {
        super(268437616, "Edit Pull Request", "Edit pull request description and assignee.", parent);
        if(pullRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if(ts == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if(parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.pullRequest = pullRequest;
        this.details = details;
        this.setTitle("Edit Pull Request");
        this.affirmativeAction().setName("Edit");
        this.setSettings("review.createPullRequest", 500, ts);
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite composite) {
        if(composite == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Composite outlined = WidgetFactory.createOutlinedComposite(composite);
        // More than one entry means diverged versions, so the detail text asks the user to check
        // the merged description.
        if(this.pullRequest.getEntries()
                .size() > 1) {
            this.setDetail("There are multiple, diverged versions of the Pull Request. Check and correct description and warnings.");
        }
        this.descriptionEditor = new TextAreaField("Title and Description", true, outlined);
        this.descriptionEditor.setPreferredSize(new Point(300, 75));
        List list = this.pullRequest.getEntries();
        // One entry is used as is. Zero or several go through the loop, and zero gives an empty
        // text; for summaries A and B with contents x and y the text is --- A ---, x, --- B ---, y
        // on separate lines, with no newline after the last entry.
        if(list.size() == 1) {
            this.descriptionEditor.setValue(((ChangeEntry)list.iterator()
                    .next()).getFile()
                    .getContent());
        } else {
            StringBuilder b = new StringBuilder();
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                ChangeEntry entry = (ChangeEntry)iterator.next();
                PullRequestData data = PullRequestData.require(entry);
                b.append("--- ");
                b.append(data.getSummary());
                b.append(" ---\n");
                b.append(entry.getFile()
                        .getContent());
                if(iterator.hasNext()) {
                    b.append("\n");
                }
            }

            this.descriptionEditor.setValue(b.toString());
        }

        this.assigneeEditor = PullRequestCreateDialog.createAssigneesEditor(this.details, outlined);
        StringBuilder b = new StringBuilder();
        Iterator it = this.pullRequest.getAssignees()
                .iterator();

        while(it.hasNext()) {
            String s = (String)it.next();
            // An assignee found in the directory is shown by its first alias, so stored u1 with
            // aliases a1, a2 shows a1; otherwise the stored string is kept.
            User user = this.details != null ? this.details.findUser(s) : null;
            if(user != null && user.getAliases()
                    .size() > 0) {
                s = user.getAliases()
                        .get(0);
            }

            b.append(s);
            // The separator goes only between names, so two assignees give u1, u2.
            if(it.hasNext()) {
                b.append(", ");
            }
        }

        this.assigneeEditor.setValue(b.toString());
        // Registers both editors so that their content is checked through checkEditor.
        this.getLog()
                .registerCheckingEditor(this.descriptionEditor, this);
        this.getLog()
                .registerCheckingEditor(this.assigneeEditor, this);
        this.descriptionEditor.applyStyle(layout);
        this.assigneeEditor.applyStyle(layout);
        GridLayoutHelper h = GridLayoutHelper.createGrid(outlined);
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        // The label spans all three columns on a fixed row, and the text area spans them on a
        // growing row below, with scaled spacer rows between the parts.
        h.placeFull(this.descriptionEditor.getLabelControl(), h.addRowFixed(), 0, 1, 3, true, true, true, false);
        h.addRowScaled();
        h.placeSpan(this.descriptionEditor.getLayoutControl(), h.addRowGrow(), 0, 1, 3);
        h.addRowScaled();
        h.placeItem(this.assigneeEditor, h.addRowFixed(), 0);
        if(outlined == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return outlined;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if(editor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if(editor == this.descriptionEditor) {
            if(this.descriptionEditor.getTextOrNull() == null) {
                throw new ValidationException2();
            }
        } else if(editor == this.assigneeEditor) {
            PullRequestCreateDialog.parseAssignees(this.assigneeEditor.getRequiredText(), this.details);
        }

    }

    @Override
    protected void onAffirmation() {
        // Stores the description and the parsed reviewers before super.onAffirmation, so the
        // getters have values once the dialog closes.
        this.description = Assertions.checkNotNull(this.descriptionEditor.getTextOrNull());

        try {
            this.reviewers.addAll(PullRequestCreateDialog.parseAssignees(this.assigneeEditor.getRequiredText(), this.details));
        } catch(ValidationException2 ex) {
            // A parse failure at this point is rethrown unchecked as RegistrationException.
            throw new RegistrationException(ex);
        }

        super.onAffirmation();
    }

    @Override
    protected void focusFirstControl() {
        this.descriptionEditor.focus();
    }

    @NotNull
    public String getDescription() {
        String description = this.description;
        if(description == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return description;
    }

    @NotNull
    public List getReviewers() {
        // A read-only view over reviewers, so later appends show through; it is empty before
        // affirmation.
        List list = Collections.unmodifiableList(this.reviewers);
        if(list == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return list;
    }
}
