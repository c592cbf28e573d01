package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes a selection tracker on the SWT thread whenever the repository store changes, since the
 * tracker's state depends on the repositories' states.
 */
final class RepositoryRefreshForwarder implements RepositoryStoreListener {
    private final RepositoryStateTracker owner;

    RepositoryRefreshForwarder(@NotNull RepositoryStateTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onMapChanged(@NotNull Map<String, String> map) {
        refresh();
    }

    @Override
    public void onAdded(@NotNull RepositoryNode4 node) {
        refresh();
    }

    @Override
    public void onRemoved(@NotNull RepositoryNode4 node) {
        refresh();
    }

    @Override
    public void onSetsChanged(@NotNull Set<? extends Repository> first, @NotNull Set<? extends Repository> second, @NotNull Set<? extends Repository> third) {
        refresh();
    }

    @Override
    public void onRepositoryChanged(@NotNull Repository repository, boolean flag) {
        refresh();
    }

    private void refresh() {
        UiThread.syncExec(this.owner::refresh);
    }
}
