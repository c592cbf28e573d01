/*
 * Action available only when the context has a head and a pathed value (queried with false). When
 * run, it passes the head, the pathed value fetched with true, the view context, the settings
 * provider and the callback to CommitFilterRunner.start.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LocalBranchAction extends LogViewAction {
    private final ViewActionContext repository;
    private final StashSettingsProvider selection;
    private final BranchCallback callback;

    public LocalBranchAction(
        @NotNull RepositoryNode context,
        @NotNull ViewActionContext repository,
        @NotNull StashSettingsProvider selection,
        @NotNull BranchCallback callback
    ) {
        super(context);
        this.repository = repository;
        this.selection = selection;
        this.callback = callback;
        register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode context) {
        // The flag is false here and true in runOn, so availability and execution may see
        // different pathed values.
        return context.getHead() != null && context.getPathed(false) != null;
    }

    protected void runOn(@NotNull RepositoryNode context) {
        CommitFilterRunner.start(context.getHead(), context.getPathed(true), repository, selection, callback);
    }
}
