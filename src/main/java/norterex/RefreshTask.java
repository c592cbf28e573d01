/*
 * Action on a repository selection that is always applicable. When performed, it passes the
 * repository view's project to the listener given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefreshTask extends ContextAction<HgRepositorySelection>
{
    private final MercurialRepositoryView repositoryManager;
    private final Listener2 refresher;

    public RefreshTask(@NotNull MercurialRepositoryView repositoryManager, @NotNull HgRepositorySelection selection, @NotNull Listener2 refresher) {
        super(selection);
        this.repositoryManager = repositoryManager;
        this.refresher = refresher;
        // Both fields are assigned before register runs.
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        return true;
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        this.refresher.onEvent(this.repositoryManager.getProject());
    }
}
