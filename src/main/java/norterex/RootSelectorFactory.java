package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the dialog arguments so that each getActionHost call builds a fresh RootSelectorPanel
 * with the same inputs, for the "Branches..." action.
 */
final class RootSelectorFactory
    extends BranchSelectionSupport {

    private final RepositoryRoot host;
    private final boolean loadAll;
    private final CommitGraphView settings;
    private final CommitRow2 commitSource;
    private final WindowStateProvider refresher;
    private final DialogParent dialogParent;

    public RootSelectorFactory(@NotNull RepositoryRoot host, boolean loadAll, @NotNull CommitGraphView repoSettings, @NotNull CommitRow2 rows, @NotNull WindowStateProvider settings, @NotNull DialogParent parent) {
        this.host = host;
        this.loadAll = loadAll;
        this.settings = repoSettings;
        this.commitSource = rows;
        this.refresher = settings;
        this.dialogParent = parent;
    }


    @Override
    protected BaseDialog getActionHost() {
        // Argument order matches the RootSelectorPanel constructor; settings is the
        // CommitGraphView and refresher the window-state provider.
        return new RootSelectorPanel(this.host, this.loadAll, this.settings, this.commitSource, this.refresher, this.dialogParent);
    }
}
