/*
 * Dialog that lets the user pick a target branch for a pull request and enter its title and
 * description. The target list is sorted by owner, repository and branch. It is preselected from a
 * stored preference, or else from the base or head branch. The description must be non-null to
 * pass validation. On confirmation the text and the choice are captured, and the choice is saved
 * under a per-repository key; callers then read getSelected and getTitleAndBody.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreatePullRequestDialog extends ValidatedDialog implements EditorChecker {
    /**
     * Raw set of RepoRevisionKey targets; findDefault casts it when iterating.
     */
    private final Set pullRequests;
    private final BranchName baseBranch;
    private final BranchName headBranch;
    private final RepositoryId repository;
    private final Settings preferences;
    private final String preferenceKey;
    private ObjectListField titleField;
    private TextAreaField descriptionEditor;
    private RepoRevisionKey selected;
    private String description;

    public CreatePullRequestDialog(@NotNull Set pullRequests,
                                   @NotNull BranchName headBranch,
                                   @Nullable BranchName baseBranch,
                                   @NotNull RepositoryId repository,
                                   @NotNull WindowStateProvider settings,
                                   @NotNull Settings preferences,
                                   @NotNull DialogParent context) {
        super(268437616, "Create a Pull Request", "Send pull request to another repository or branch.", context);
        this.pullRequests = pullRequests;
        this.baseBranch = baseBranch;
        this.repository = repository;
        this.headBranch = headBranch;
        this.preferences = preferences;
        // Key of the form github.<owner>.<name>, so each repository remembers its own last target.
        this.preferenceKey = "github." + repository.getOwner() + "." + repository.getName();

        setTitle(Messages.create(GitHubPullRequests.gitHubPullRequest));
        affirmativeAction().setName(Messages.create());

        this.setSettings("gitHub.createPullRequest", 500, settings);
    }

    @Override
    @NotNull
    protected Control createContent(final @NotNull Composite parent) {
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);

        // The label is the head branch title followed by an arrow.
        this.titleField = new PullRequestSelector(this, this.headBranch.getTitle() + " \u21d2", panel);
        this.titleField.setItems(CollectionUtils.sortedCopy(pullRequests, new PullRequestComparator(this)));
        // When findDefault returns null, this code preselects nothing.
        final RepoRevisionKey initial = this.findDefault();
        if (initial != null) {
            this.titleField.select(initial);
        }

        this.descriptionEditor = new TextAreaField("Title and Description", true, panel);
        this.descriptionEditor.setPreferredSize(new Point(300, 75));
        // Registers this dialog as the checker, so checkEditor validates the description editor.
        this.getLog().registerCheckingEditor(this.descriptionEditor, this);

        this.titleField.accept(layout);
        this.descriptionEditor.applyStyle(layout);

        // Three columns (scaled label, padding, growing field); the title row sits above a gap,
        // then the description label and editor each span all three columns.
        GridLayoutHelper helper = GridLayoutHelper.createGrid(panel);
        helper.addColumnScaled();
        helper.addColumnPadding();
        helper.addColumnGrow();
        helper.placeItem(this.titleField.getWidget(), helper.addRowFixed(), 0);
        helper.addSectionGapRow();
        helper.placeFull(this.descriptionEditor.getLabelControl(), helper.addRowFixed(), 0, 1, 3, true, true, true, false);
        helper.addColumnFixed();
        helper.placeSpan(this.descriptionEditor.getLayoutControl(), helper.addRowScaled(), 0, 1, 3);

        return panel;
    }

    @Override
    public void checkEditor(@NotNull CheckableEditor checkableEditor) throws ValidationException2 {
        // Only the description editor is checked; a null text raises ValidationException2.
        if (checkableEditor == this.descriptionEditor) {
            if (this.descriptionEditor.getTextOrNull() == null) {
                throw new ValidationException2();
            }
        }
    }

    @Override
    protected void onAffirmation() {
        // checkEditor already rejects a null text; the assertion guards the same rule at
        // confirmation.
        this.description = Assertions.checkNotNull(this.descriptionEditor.getTextOrNull());
        this.selected = (RepoRevisionKey) this.titleField.getSelectedItem();
        // Stores "repo id/branch title" so the next dialog for this repository preselects the same
        // target.
        this.preferences.setString(this.preferenceKey, describe(this.selected));
        super.onAffirmation();
    }

    @Override
    protected void focusFirstControl() {
        this.descriptionEditor.focus();
    }

    /**
     * Splits the description into title (first line) and body; a title longer than 255 characters is cut
     * and continued in the body.
     */
    public BlockSplit getTitleAndBody() {
        // 10 is the newline character. Example: "Fix bug\nDetails" gives firstEol 7 and length 8,
        // so after trimming the title is "Fix bug" and the body is "Details".
        final int firstEol = this.description.indexOf(10);
        int length = this.description.length();
        if (firstEol != -1) {
            length = firstEol + 1;
        }
        // A first line over 255 characters (newline included) is cut at 252 and given "..." to
        // make exactly 255 characters. The body restarts at index 252 with "...", so no text is
        // lost; neither part is trimmed in this case.
        if (length > 255) {
            final int truncationMark = 255 - 3;
            final String title = this.description.substring(0, truncationMark) + "...";
            final String referenceText = "..." + this.description.substring(truncationMark, this.description.length());
            return new BlockSplit(title, referenceText);
        }
        final String title2 = this.description.substring(0, length);
        final String body = this.description.substring(length);
        return new BlockSplit(title2.trim(), body.trim());
    }

    @NotNull
    public RepoRevisionKey getSelected() {
        // Null until onAffirmation has run.
        return this.selected;
    }

    @Nullable
    private RepoRevisionKey findDefault() {
        final String preferred = this.preferences.getString(this.preferenceKey, "");
        for (final RepoRevisionKey prRef : (Set<RepoRevisionKey>) this.pullRequests) {
            if (describe(prRef).equals(preferred)) {
                return prRef;
            }
        }
        // Without a base branch, the head branch name is looked for instead.
        final BranchName targetRef = (this.baseBranch != null) ? this.baseBranch : this.headBranch;
        for (final RepoRevisionKey prRef2 : (Set<RepoRevisionKey>) this.pullRequests) {
            if (!Objects.equals(prRef2.getRepo(), this.repository)) {
                if (prRef2.getRevision().equals(targetRef)) {
                    return prRef2;
                }
            }
        }
        for (final RepoRevisionKey prRef2 : (Set<RepoRevisionKey>) this.pullRequests) {
            if (prRef2.getRevision().equals(targetRef)) {
                return prRef2;
            }
        }
        return null;
    }

    @NotNull
    private static String describe(final RepoRevisionKey RepoRevisionKey) {
        // Uses the repository id, unlike PullRequestSelector's owner-based label, so the stored
        // preference matches on the id.
        return RepoRevisionKey.getRepo().getId() + '/' + RepoRevisionKey.getRevision().getTitle();
    }
}
