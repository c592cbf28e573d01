package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefreshTask extends ContextAction<SelectionEvent2>
{
    private final MercurialRepositoryView repositoryManager;
    private final Listener2 refresher;

    public RefreshTask(@NotNull MercurialRepositoryView repositoryManager, @NotNull SelectionEvent2 selection, @NotNull Listener2 refresher) {
        super(selection);
        this.repositoryManager = repositoryManager;
        this.refresher = refresher;
        // Registers itself on creation, so constructing it is enough to activate it.
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull SelectionEvent2 selection) {
        // Always enabled, whatever the selection.
        return true;
    }

    @Override
    protected void performOn(@NotNull SelectionEvent2 selection) {
        // Any selection refreshes the whole repository view.
        this.refresher.onEvent(this.repositoryManager.getProject());
    }
}
