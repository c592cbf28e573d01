package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Action context of a repository view: it knows which repositories and groups its owner has
 * selected, and on refresh tells the registered actions to update.
 */
public abstract class RepositoryStateTracker extends ActionContext {
    private final StateOwner stateOwner;

    protected RepositoryStateTracker(@NotNull StateOwner stateOwner) {
        this.stateOwner = stateOwner;
    }

    /**
     * The repositories and groups currently selected in the owner.
     */
    @NotNull
    public RevisionSelection getState() {
        return this.stateOwner.getRevisionSelection();
    }

    /**
     * Whether the owner is busy, so that actions on its selection wait.
     */
    public abstract boolean isBusy();

    /**
     * Whether a repository opened from this view gets a tab of its own even where the view would
     * show it in place; no view asks for that unless it overrides this.
     */
    public boolean isAutoOpen() {
        return false;
    }

    /**
     * Subclasses update their own state first and then call this, so the notified actions see
     * the new state.
     */
    public void refresh() {
        fireContextChanged();
    }
}
