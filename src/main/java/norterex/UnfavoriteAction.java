/*
 * Removes favorites for the current selection. It collects repositories from the selection against
 * the root node and passes them to refreshRefs with false. It is applicable when a visible
 * revision or a group is selected.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class UnfavoriteAction extends ContextAction {
    private final RepositoryContext3 favorites;

    public UnfavoriteAction(@NotNull RepositoryStateTracker selection, @NotNull RepositoryContext3 favorites) {
        super(selection);
        this.favorites = favorites;
        register();
    }

    protected boolean isFavoriteRemovable(@NotNull RepositoryStateTracker selection) {
        RevisionSelection state = selection.getState();
        // Either at least one visible revision, or a first group ref that is present.
        return state.getVisibleCount() > 0 || state.firstRef() != null;
    }

    protected boolean hasRepositoriesOrGroups(@NotNull RepositoryStateTracker selection) {
        RevisionSelection state = selection.getState();
        // Any selected revision or group ref counts.
        return state.getRevisionCount() + state.getRefCount() > 0;
    }

    protected void unfavorite(@NotNull RepositoryStateTracker selection) {
        RevisionSelection state = selection.getState();
        Set<Repository> repositories = state.collectRevisions(favorites.getRootNode());
        // The false flag is the only thing that separates this call from the refreshes made in the
        // other actions.
        favorites.refreshRefs(repositories, false);
    }

    @Override
    protected boolean computeApplicable(@NotNull Object target) {
        return hasRepositoriesOrGroups((RepositoryStateTracker) target);
    }

    @Override
    protected void performOn(@NotNull Object target) {
        unfavorite((RepositoryStateTracker) target);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        return isFavoriteRemovable((RepositoryStateTracker) context);
    }
}
