/*
 * Commit-log action that rebases onto the selected commit or bookmark. Applicability and
 * enablement come from canRebase and isRebaseEnabled, which the overridden hooks call after
 * casting the selectable. performOn hands a RebaseRunnable to the rebase extension check. The
 * static text builders word the confirmation dialog and output title from an optional ref name.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class RebaseAction extends CommitActionBase {

    final MercurialViewContext rebaseTarget;
    final LogTreeModel rebaseOptions;

    public RebaseAction(@NotNull CommitSelectionModel commitModel,
            @NotNull MercurialViewContext rebaseTarget, @NotNull LogTreeModel rebaseOptions) {
        super(commitModel);
        this.rebaseTarget = rebaseTarget;
        this.rebaseOptions = rebaseOptions;
        register();
    }

    protected boolean canRebase(@NotNull CommitSelectionModel commitModel) {
        // A single non-merge bookmark with commit info is enough; RebaseRunnable then rebases onto
        // that bookmark's commit.
        HgRefNode singleBookmark = commitModel.getMode().getSingleBookmark();
        if (singleBookmark != null && !singleBookmark.isMerge() && singleBookmark.getCommitInfo() != null) {
            return true; // local working tree branch -->> OK
        }

        // Otherwise one graph entry must be selected, and an entry with a flagged child is
        // refused.
        GraphRevision selected = commitModel.getSingleEntry(false);
        return ((selected != null) && !selected.hasFlaggedChild());
    }

    protected void runRebase(@NotNull CommitSelectionModel commitModel) {
        RepoState repository = commitModel.getRoot();
        // The RebaseRunnable is passed as the work to run under the check that the rebase
        // extension is enabled.
        MercurialActionBase.checkExtensionsEnabled(repository, Collections.singleton(HgExtension.REBASE),
                RebaseTexts.rebaseName(), rebaseTarget, new RebaseRunnable(this, repository, commitModel));
    }

    protected boolean isRebaseEnabled(@NotNull CommitSelectionModel commitModel) {
        // When the log is not of the repository root, the action is disabled before the base class rules are
        // checked.
        if (!commitModel.getRepo().isRoot()) {
            return false;
        }

        // Calls the base rule directly, since the computeApplicable override below would lead back
        // here.
        return super.computeApplicable(commitModel);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selectable) {
        return canRebase((CommitSelectionModel)selectable);
    }

    @Override
    protected boolean computeApplicable(@NotNull Object selectable) {
        return isRebaseEnabled((CommitSelectionModel)selectable);
    }

    @Override
    protected void performOn(@NotNull Object selectable) {
        runRebase((CommitSelectionModel)selectable);
    }

    /**
     * Example: a ref named feature gives "Do you want to rebase the latest commits from 'feature'
     * onto the selected commit?"; a null ref gives HEAD without quotes.
     */
    static String buildQuestionText(RefName rebaseTarget) {
        StringBuilder builder = new StringBuilder();
        builder.append("Do you want to rebase the latest commits from ");
        if (rebaseTarget != null) {
            // local branch selected
            builder.append('\'').append(rebaseTarget.getName()).append('\'');
        } else {
            // fall back
            builder.append("HEAD");
        }
        builder.append(" onto the selected commit?");
        return builder.toString();
    }

    /**
     * Example: a null ref gives "This will apply all commits from the HEAD on the selected
     * commit."
     */
    static String buildDescriptionText(RefName rebaseTarget) {
        StringBuilder builder = new StringBuilder();
        builder.append("This will apply all commits from the ");
        if (rebaseTarget != null) {
            // local branch selected
            builder.append("working tree branch '").append(rebaseTarget.getName()).append("' (HEAD)");
        } else {
            // fall back
            builder.append("HEAD");
        }
        builder.append(" on the selected commit.");
        return builder.toString();
    }

    /**
     * Example: feature gives "Rebase HEAD (feature) to"; a ref named HEAD or a null ref gives
     * "Rebase HEAD to", so HEAD is never repeated.
     */
    static String buildTitleText(RefName rebaseTarget) {
        StringBuilder builder = new StringBuilder();
        builder.append("Rebase HEAD");
        if (rebaseTarget != null) {
            // local branch selected
            String name = rebaseTarget.getName();
            if (!"HEAD".equals(name)) {
                builder.append(" (").append(name).append(')');
            }
        }
        builder.append(" to");
        return builder.toString();
    }
}
