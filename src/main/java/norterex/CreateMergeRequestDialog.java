/*
 * Dialog for opening a merge request: the user picks a target branch from a set of candidate
 * repository revisions and enters a title and description. The constructor stores the inputs and
 * builds a preference key per repository. createContent fills a sorted target combo, preselects an
 * entry through findInitialMergeRequest, and adds a text area that checkEditor validates. On
 * confirmation, onAffirmation captures the text and the chosen target and saves that target as the
 * next default. Only after that can callers use getSelectedTarget and splitTitleAndDescription,
 * because both read fields that stay null until then.
 */
package norterex;

import java.util.Comparator;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CreateMergeRequestDialog extends ValidatedDialog implements EditorChecker {

    /**
     * Raw set of RepoRevisionKey items; each item's getRepo() must be a GitLabRepositoryId,
     * because the sort comparator casts it.
     */
    private final Set candidates;
    /**
     * targetRef may be null; findInitialMergeRequest then looks for a candidate branch equal to
     * sourceRef instead.
     */
    private final BranchName targetRef, sourceRef;
    private final GitLabRepositoryId repository;
    private final Settings preferences;
    private final String preferenceKey;
    private ObjectListField targetCombo;
    private TextAreaField titleEditor;
    /**
     * Set only by onAffirmation; getSelectedTarget throws while it is still null.
     */
    private RepoRevisionKey selected;

    /**
     * Full text of the editor as captured on confirmation; the first line becomes the title in
     * splitTitleAndDescription.
     */
    private String titleAndDescription;

    @SuppressWarnings("ConstantConditions")
    public CreateMergeRequestDialog(@NotNull Set candidates, @NotNull BranchName sourceRef, @Nullable BranchName targetRef, @NotNull GitLabRepositoryId repository, @NotNull WindowStateProvider windowState, @NotNull Settings preferences, @NotNull DialogParent parent) {
        super(268437616, "Create a Merge Request", "Send merge request to another repository or branch.", parent);
        if (candidates == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (sourceRef == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        if (repository == null) throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        if (windowState == null) throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        if (preferences == null) throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
        if (parent == null) throw new IllegalArgumentException("Argument 6 for @NotNull parameter must not be null");

        this.candidates = candidates;
        this.targetRef = targetRef;
        this.repository = repository;
        this.sourceRef = sourceRef;
        this.preferences = preferences;
        // Scopes the remembered target to one repository; a repository with parent name "group"
        // and name "app" gives the key "gitlab.group.app".
        this.preferenceKey = "gitlab." + repository.getParentName() + "." + repository.getName();

        setTitle(Messages.create(MergeRequestTerms.GITLAB));
        affirmativeAction().setName(Messages.create());
        setSettings("gitLab.createMergeRequest", 500, windowState);
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        if (parent == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");

        final Composite outer = WidgetFactory.createOutlinedComposite(parent);

        // The label shows the source branch title followed by an arrow, so the row reads as source
        // ⇒ chosen target.
        targetCombo = new MergeTargetField(this, sourceRef.getTitle() + " ⇒", outer);
        // Sorts the candidates by repository parent name, then repository name, then revision
        // title, so the branches of one repository sit together in the combo.
        targetCombo.setItems(CollectionUtils.sortedCopy(candidates, new Comparator<RepoRevisionKey>() {
            @Override
            public int compare(RepoRevisionKey rev1, RepoRevisionKey rev2) {
                final GitLabRepositoryId repo1 = (GitLabRepositoryId) rev1.getRepo();
                final GitLabRepositoryId repo2 = (GitLabRepositoryId) rev2.getRepo();

                int result = Comparisons.compareNullable(repo1.getParentName(), repo2.getParentName());
                if (result != 0) return result;

                result = Comparisons.compareNullable(repo1.getName(), repo2.getName());
                if (result != 0) return result;

                return Comparisons.compareNullable(rev1.getRevision().getTitle(), rev2.getRevision().getTitle());
            }
        }));

        // Preselects the remembered or matching target; when nothing matches, the combo keeps its
        // default selection.
        final RepoRevisionKey initial = findInitialMergeRequest();
        if (initial != null) {
            targetCombo.select(initial);
        }

        titleEditor = new TextAreaField("Title and Description", true, outer);
        titleEditor.setPreferredSize(new Point(300, 75));
        // Registering the editor makes the dialog run checkEditor on it, which rejects an empty
        // title.
        getLog().registerCheckingEditor(titleEditor, this);
        targetCombo.accept(layout);
        titleEditor.applyStyle(layout);

        final GridLayoutHelper layoutHelper = GridLayoutHelper.createGrid(outer);

        layoutHelper.addColumnScaled();
        layoutHelper.addColumnPadding();
        layoutHelper.addColumnGrow();

        // row 0
        final int row = layoutHelper.addRowFixed();
        layoutHelper.placeItem(this.targetCombo.getWidget(), row, 0);

        // row 1
        layoutHelper.addSectionGapRow();
        // The label gets its own fixed row, spanning three columns from column 0.
        layoutHelper.placeFull(titleEditor.getLabelControl(), layoutHelper.addRowFixed(), 0, 1, 3, true, true, true, false);

        // row 2
        layoutHelper.addColumnFixed();
        // The text area is placed in a scaled row, so it takes the extra height when the dialog
        // grows.
        layoutHelper.placeSpan(titleEditor.getLayoutControl(), layoutHelper.addRowScaled(), 0, 1, 3);

        final Control $result = outer;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void checkEditor(@NotNull CheckableEditor editor) throws ValidationException2 {
        if (editor == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");

        // Only the title editor is checked; any other editor passed in is accepted without a
        // check.
        if (editor == titleEditor) {
            if (titleEditor.getTextOrNull() == null) {
                throw new ValidationException2();
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onAffirmation() {
        // checkNotNull holds because checkEditor rejects a null text before confirmation can go
        // ahead.
        titleAndDescription = Assertions.checkNotNull(titleEditor.getTextOrNull());
        selected = (RepoRevisionKey) targetCombo.getSelectedItem();

        // Saves the chosen target as repository id plus branch title, which
        // findInitialMergeRequest matches first the next time.
        preferences.setString(preferenceKey, keyFor(selected));

        super.onAffirmation();
    }

    @Override
    protected void focusFirstControl() {
        titleEditor.focus();
    }

    /**
     * Uses the first line of the confirmed text as the title and the rest as the description. It
     * relies on titleAndDescription, which only onAffirmation sets.
     */
    public BlockSplit splitTitleAndDescription() {
        String title, desc;

        int endOfTitle = titleAndDescription.indexOf('\n');
        int lenToCutOff = titleAndDescription.length();
        if (endOfTitle != -1) {
            lenToCutOff = endOfTitle + 1; // the newline still belongs to the title
        }

        // A title line longer than 255 characters is cut at 252 characters and marked with "...".
        // For example, 300 characters with no newline give a 255-character title and a description
        // of "..." plus the remaining 48 characters; neither part is trimmed.
        if (lenToCutOff > 255) {
            final int maxLengthOfTitle = 252;

            title = titleAndDescription.substring(0, maxLengthOfTitle) + "...";
            desc = "..." + titleAndDescription.substring(maxLengthOfTitle, titleAndDescription.length());
            return new BlockSplit(title, desc);
        } else {
            title = titleAndDescription.substring(0, lenToCutOff);
            desc = titleAndDescription.substring(lenToCutOff);
            // For example, "Fix bug\nDetails" gives a newline at index 7 and a cut at 8, so the
            // title is "Fix bug" and the description is "Details" after trimming.
            return new BlockSplit(title.trim(), desc.trim());
        }
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public RepoRevisionKey getSelectedTarget() {
        final RepoRevisionKey $result = selected;
        if ($result == null) throw new IllegalStateException("@NotNull method must not return null");
        return $result;
    }

    @Nullable
    private RepoRevisionKey findInitialMergeRequest() {
        // The first match wins, in this order: the stored key, then a same-named branch in another
        // repository, then a same-named branch in any repository.
        final String preference = preferences.getString(preferenceKey, "");

        for (RepoRevisionKey rev : (Set<RepoRevisionKey>) candidates) {
            if (keyFor(rev).equals(preference)) {
                return rev;
            }
        }

        // Falls back to the source branch name when no explicit target was given.
        final BranchName target = (targetRef != null) ? targetRef : sourceRef;

        // First: try to find a branch from another repository
        for (RepoRevisionKey rev : (Set<RepoRevisionKey>) candidates) {
            // Candidates from a repository other than the dialog's own are preferred over its own
            // branches with the same name.
            if (!Objects.equals(rev.getRepo(), repository)) {
                if (rev.getRevision().equals(target)) {
                    return rev;
                }
            }
        }

        // Second: try to find an internal branch
        for (RepoRevisionKey rev : (Set<RepoRevisionKey>) candidates) {
            if (rev.getRevision().equals(target)) {
                return rev;
            }
        }

        return null;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    private static String keyFor(RepoRevisionKey revKey) {
        final String result = revKey.getRepo().getId() + '/' + revKey.getRevision().getTitle();
        if (result == null) throw new IllegalStateException("@NotNull method must not return null");

        return result;
    }
}
