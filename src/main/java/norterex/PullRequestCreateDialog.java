/*
 * Collects a target branch, a message and a list of assignees for a new pull request. The
 * constructor copies the candidate branches without the source branch. createContent builds the
 * editors, preselects a target and registers each editor with the log so that checkEditor
 * validates it. onAffirmation copies the values into result fields, which the getters then return.
 * parseAssignees, shared as a static helper, turns the assignee text into email ids, either
 * resolved through the user directory or taken as typed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
* The dialog for creating a new pull request.
*/
final class PullRequestCreateDialog extends ValidatedDialog implements EditorChecker {
    private final BranchName sourceBranch;
    private final GitFlowConfig existingPullRequest;
    /**
     * Candidate target branches; a private copy, so removing the source branch leaves the caller's
     * set untouched.
     */
    private final Set users;
    private final PullRequestRepository pullRequests;
    private final UserDirectory userDirectory;
    /**
     * Stays empty until onAffirmation fills it.
     */
    private final List assigneeNames = new ArrayList<>();

    private ObjectListField targetBranchEditor;
    private TextAreaField messageEditor;
    private TextEntryField assigneesEditor;

    // result
    private BranchName targetBranch;
    /**
     * Null until onAffirmation, like targetBranch, so the getters are only meaningful after the
     * dialog is affirmed.
     */
    private String message;

    /**
     * Splits on the same semicolon, comma and space set that the completer uses to find token
     * starts; each piece is trimmed and blank pieces are skipped, so empty text yields an empty
     * list.
     */
    public static List parseAssignees(@NotNull String text, @Nullable UserDirectory userDirectory) throws ValidationException2 {
        List result = new ArrayList<>();
        for (String nameString : TextUtils.splitWithDelimiters(text, ";, ", false)) {
            nameString = TextUtils.trimToNull(nameString);
            if (nameString == null) {
                continue;
            }
            // With a directory, names resolve to the user's email, so two aliases of one user
            // count as a duplicate; without one, "a@x, b" fails on 'b' for lacking an '@'.
            if (userDirectory != null) {
                User user= userDirectory.findUser(nameString);
                if (user == null) {
                    throw new ValidationException2("Unknown user '" + nameString + "'.");
                }
                String id = user.getEmail();
                if (result.contains(id)) {
                    throw new ValidationException2("User '" + nameString + "' occurs multiple times.");
                }
                result.add(id);
            } else if (!nameString.contains("@")) {
                throw new ValidationException2("'" + nameString + "' is no valid email address.");
            } else if (result.contains(nameString)) {
                throw new ValidationException2("User '" + nameString + "' occurs multiple times.");
            } else {
                result.add(nameString);
            }
        }
        return result;
    }

    public static TextEntryField createAssigneesEditor(@Nullable UserDirectory userDirectory, Composite parent) {
        TextEntryField assigneesEditor = new TextEntryField("Assignees", false, parent);
        // Binds completion to the field's text control, which offers the same aliases
        // parseAssignees later resolves through findUser.
        new AssigneeAutoCompleter(userDirectory).bindText(assigneesEditor.getTextControl());
        return assigneesEditor;
    }

    public PullRequestCreateDialog(@NotNull Set users, @NotNull PullRequestRepository pullRequests,
             @NotNull BranchName sourceBranch, @Nullable UserDirectory userDirectory,
             @Nullable GitFlowConfig existingPullRequest, @NotNull WindowStateProvider windowState,
             @NotNull DialogParent parent) {
        super(
            SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
            "Create a Pull Request",
            "A Pull Request suggests the integration of one branch into another.",
            parent
        );
        this.pullRequests = pullRequests;
        this.userDirectory = userDirectory;
        this.users = new HashSet<>(users);
        this.sourceBranch = sourceBranch;
        this.existingPullRequest = existingPullRequest;
        // The source branch is not offered as a target.
        this.users.remove(sourceBranch);
        setTitle(ReviewLabels.getCreatePullRequestLabel());
        this.affirmativeAction().setName("Create");
        setSettings("review.createPullRequest", 500, windowState);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite parent) {
        Composite outer = WidgetFactory.createOutlinedComposite(parent);

        Composite targetComposite = WidgetFactory.createOutlinedComposite(outer);
        targetBranchEditor = new RepositoryNameProvider(this, sourceBranch.getTitle() + " ⇒", targetComposite);
        GridLayoutHelper.apply(targetBranchEditor.getControl());
        // Sorting by full name fixes the item order, which also decides the fallback preselection
        // below.
        List targetBranches = CollectionUtils.sortedCopy(users, FullNameComparator.INSTANCE);
        targetBranchEditor.setItems(targetBranches);
        // preselect a target branch
        loop : {
            if (existingPullRequest != null && existingPullRequest.getDevelopRef() != null && users.contains(
                    existingPullRequest.getDevelopRef())) {
                targetBranchEditor.select(existingPullRequest.getDevelopRef());
                break loop;
            }
            if (!users.contains(BranchName.master)) {
                for (BranchName b : (List<BranchName>) targetBranches) {
                    if (!Objects.equals(b, sourceBranch)) {
                        targetBranchEditor.select(b);
                        break loop;
                        }
                    }
            } else targetBranchEditor.select(BranchName.master);
        }
        messageEditor = new TextAreaField("Message", true, outer);
        messageEditor.setPreferredSize(new Point(300, 75));

        assigneesEditor = createAssigneesEditor(userDirectory, outer);

        // Registration is what routes changes in these three editors to checkEditor below.
        this.getLog().registerCheckingEditor(this.targetBranchEditor.getWidget(), this);
        this.getLog().registerCheckingEditor(this.messageEditor, this);
        this.getLog().registerCheckingEditor(this.assigneesEditor, this);
        this.targetBranchEditor.accept(layout);
        this.messageEditor.applyStyle(layout);
        this.assigneesEditor.applyStyle(layout);

        // Wrap width for the explanatory labels grows with display density; a DPI factor of 2
        // gives 800.
        int hint = 400 * DpiUtil.getDpiFactor(outer);

        // Column 0 is scaled, 1 is padding and 2 grows; a span of 3 covers the full width.
        GridLayoutHelper h = GridLayoutHelper.createGrid(outer);

        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();

        // outline composite for target branch
        h.placeSpan(targetComposite, h.addRowFixed(), 0, 1, 3);

        // pull request message
        h.addSectionGapRow();
        h.placeFull(messageEditor.getLabelControl(), h.addRowFixed(), 0, 1, 3, true, true, true, false);
        h.addColumnFixed();
        h.placeSpan(messageEditor.getLayoutControl(), h.addRowScaled(), 0, 1, 3);
        h.addColumnFixed();
        h.placeSpan(TextControls.createWrappedLabel(
            "The message will be displayed for the pull request node and will be" +
            " the default commit message when integrating the pull request.",
            UiThread.getEventQueue().getSmallFont(), hint, outer), h.addRowFixed(), 0, 1, 3);

        // assignees
        h.addSectionGapRow();
        h.placeItem(assigneesEditor, h.addRowFixed(), 0);
        h.addColumnFixed();
        // Placed in column 2 only, so the assignee note sits under the growing column instead of
        // spanning the label column.
        h.placeSpan(
            TextControls.createWrappedLabel(
                "The pull request will be highlighted to those users which are listed as assignees.",
                UiThread.getEventQueue().getSmallFont(), hint, outer
            ),
            h.addRowFixed(), 2, 1, 1
        );

        return outer;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        // Editors are told apart by identity; the target editor is matched through its widget,
        // because that is what was registered.
        if (editor == messageEditor) {
            if (messageEditor.getTextOrNull() == null) {
                // An empty message is rejected without a message text.
                throw new ValidationException2();
            }
        } else if (editor == targetBranchEditor.getWidget()) {
            BranchName target = (BranchName)targetBranchEditor.getSelectedItem();
            // Blocks a second pull request for the same source and target pair, as reported by the
            // repository lookup.
            if (pullRequests.findByBranches(sourceBranch, target) != null) {
                throw new ValidationException2(
                    "There already exists a pull requests from '" + sourceBranch.getTitle() +
                        "' to '" + target.getTitle() + "'."
                );
            }
        } else if (editor == assigneesEditor) {
            // Validates the assignees field so that no invalid text can be entered
            parseAssignees(assigneesEditor.getRequiredText(), userDirectory);
        }
    }

    @Override
    protected void onAffirmation() {
        // Relies on validation having already rejected an empty message; checkNotNull guards that
        // assumption.
        this.message = Assertions.checkNotNull(messageEditor.getTextOrNull());
        this.targetBranch = (BranchName)targetBranchEditor.getSelectedItem();
        try {
            // Bad assignee text should already be rejected by checkEditor, so a failure here is
            // wrapped in RegistrationException instead of being shown in the dialog.
            this.assigneeNames.addAll(parseAssignees(assigneesEditor.getRequiredText(), userDirectory));
        } catch (ValidationException2 e) {
            throw new RegistrationException(e);
        }
        // The base handling runs only after all three results are stored.
        super.onAffirmation();
    }

    @Override
    protected void focusFirstControl() {
        messageEditor.focus();
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public BranchName getTargetBranch() {
        return targetBranch;
    }

    @NotNull
    public List getAssignees() {
        // Read-only view; empty if the dialog was never affirmed.
        return Collections.unmodifiableList(assigneeNames);
    }
}
