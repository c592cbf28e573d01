/*
 * Marks or unmarks the selected revisions as favorites as a single group. If no selected
 * repository is already a favorite, all of them are pinned; if any one is, all of them are
 * unpinned. contextChanged applies the same test to keep the menu label in step. The pin change
 * runs under the root context's write lock.
 */
package norterex;

import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FavoriteToggleAction extends ContextAction {
    private final RepositoryContext3 repositoryList;

    public FavoriteToggleAction(@NotNull RepositoryStateTracker stateTracker, @NotNull RepositoryContext3 repositoryList) {
        super(stateTracker);
        this.repositoryList = repositoryList;
        register();
    }

    protected boolean isFavoriteOnly(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        // Applicable only when at least one revision is selected and no group ref is selected.
        return selection.getRevisionCount() > 0 && selection.getRefCount() == 0;
    }

    protected boolean hasSelection(@NotNull RepositoryStateTracker stateTracker) {
        RevisionSelection selection = stateTracker.getState();
        return selection.getRevisionCount() + selection.getRefCount() > 0;
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        // When the action is hidden, the label drops to the "Unmark" wording without inspecting
        // the selection.
        if (!isVisible()) {
            updateLabel(false);
            return;
        }
        RepositoryStateTracker stateTracker = (RepositoryStateTracker) getContext();

        // Passing true selects "Mark as Favorite", which matches the direction toggleFavorite
        // would take for the same selection.
        boolean allFavorite = allNotFavorite(stateTracker.getState().getRevisions());
        updateLabel(allFavorite);
    }

    protected void toggleFavorite(@NotNull RepositoryStateTracker stateTracker) {
        Set<Repository> repositories = stateTracker.getState().getRevisions();
        ClientContext clientContext = repositoryList.getRootNode();
        // The lock is released in finally, so an exception from setPinned still unlocks the
        // context.
        clientContext.writeLock();
        try {
            // The pinned flag is true only when none of the repositories is a favorite. For
            // example, {A favorite, B not} gives false, so both are unpinned.
            clientContext.setPinned(repositories, allNotFavorite(repositories));
        } finally {
            clientContext.writeUnlock();
        }
    }

    private boolean allNotFavorite(Set<Repository> repositories) {
        // An empty set stays true. The scan stops at the first favorite it finds.
        boolean allNotFavorite = true;
        Iterator<Repository> iterator = repositories.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().isFavorite()) {
                allNotFavorite = false;
                break;
            }
        }
        return allNotFavorite;
    }

    private void updateLabel(boolean allFavorite) {
        setName(allFavorite ? "Mark as Favorite" : "Unmark as Favorite");
    }

    @Override
    protected boolean computeApplicable(@NotNull Object context) {
        return hasSelection((RepositoryStateTracker) context);
    }

    @Override
    protected void performOn(@NotNull Object context) {
        toggleFavorite((RepositoryStateTracker) context);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        return isFavoriteOnly((RepositoryStateTracker) context);
    }
}
