/*
 * Context action that opens the repository search dialog and registers whatever the user confirms.
 * It is always applicable; performing it builds a RepositorySearchDialog over the workspace root
 * node, with the workspace status as detector, and shows it with an AddRepositoriesTask that calls
 * registerAll on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepositorySearchOperation extends ContextAction {
    @NotNull
    private final RepositoryContext3 workspace;
    @NotNull
    private final TaskContext taskContext;
    @NotNull
    private final WindowStateProvider progressFactory;
    @NotNull
    private final DialogParent uiContext;

    public RepositorySearchOperation(@NotNull RepositoryStateTracker menu, @NotNull RepositoryContext3 workspace, @NotNull TaskContext taskContext,
                                     @NotNull WindowStateProvider progressFactory, @NotNull DialogParent uiContext) {
        super(menu);
        this.workspace = workspace;
        this.taskContext = taskContext;
        this.progressFactory = progressFactory;
        this.uiContext = uiContext;
        // Registration comes last, after every field is set.
        register();
    }

    protected boolean isEnabled(@NotNull RepositoryStateTracker menu) {
        return true;
    }

    /**
     * A new dialog and task are built per invocation, so no results or selection carry over
     * between searches.
     */
    protected void startSearch(@NotNull RepositoryStateTracker menu) {
        ClientContext mainView = workspace.getRootNode();
        RepositorySearchDialog dialog = new RepositorySearchDialog(mainView, workspace.getStatus(), taskContext, progressFactory, uiContext);
        dialog.show( new AddRepositoriesTask(this, dialog, mainView) );
    }

    @Override
    protected void performOn(@NotNull Object context) {
        startSearch( (RepositoryStateTracker) context );
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        return isEnabled( (RepositoryStateTracker) context );
    }
}
