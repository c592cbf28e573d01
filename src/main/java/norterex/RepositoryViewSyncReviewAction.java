/*
 * Offers a repository-view action that syncs the review database for the selected repository. The
 * action needs a single selection, but the sync helper's own isApplicable check does not look at
 * which repository is selected. Running it passes the selection to apply, and the constructor
 * registers the action once the helper exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositoryViewSyncReviewAction extends RepoTaskBase {

    private final ReviewDatabaseSync filter;

    public RepositoryViewSyncReviewAction(@NotNull IntegrateChoiceModel choiceModel, @NotNull StashViewModel request, @NotNull ViewActionContext context2) {
        super(request);
        filter = new ReviewDatabaseSync(choiceModel, context2);
        register();
    }

    protected boolean accepts(@NotNull StashViewModel request) {
        RepoScanner2 model = request.getSingleSelection();
        return model != null && filter.isApplicable();
    }

    protected void applyTo(@NotNull StashViewModel request) {
        filter.apply(request.getSingleSelection());
    }

    @Override
    protected boolean isApplicableTo(@NotNull StashViewModel object) {
        return accepts(object);
    }

    @Override
    protected void performOn(@NotNull StashViewModel object) {
        applyTo(object);
    }
}
