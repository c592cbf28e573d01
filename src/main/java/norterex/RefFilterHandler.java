/*
 * Base for actions that act on a repository node's ref selection, where subclasses decide
 * acceptance and perform the change. An action applies only when the node has a head and its
 * selection is accepted. Running it first checks that the selection is modifiable under refName.
 * It then asks the guard to confirm modifying pushed commits, and only after that confirmation is
 * apply called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class RefFilterHandler
    extends ProjectActionBase {

    private final String refName;
    private final ViewActionContext repository;
    private final PushedCommitGuard scheduler;

    protected abstract boolean accepts(@NotNull RefSelection refSelection);

    protected abstract void apply(@NotNull RefSelection refSelection);

    protected RefFilterHandler(@NotNull String refName, @NotNull RepositoryNode row, @NotNull ViewActionContext repository, @NotNull PushedCommitGuard parent) {
        super(row);
        this.refName = refName;
        this.repository = repository;
        this.scheduler = parent;
        this.register();
    }

    protected final boolean matchesEvent(@NotNull RepositoryNode row) {
        // A node without a head is never applicable, and accepts is not consulted for it.
        if (row.getHead() == null) {
            return false;
        } else {
            RefSelection selection = row.getRefSelection();
            return this.accepts(selection);
        }
    }

    protected final void handleEvent(@NotNull RepositoryNode row) {
        RefSelection selection = row.getRefSelection();
        dispatch(selection);
    }

    protected void dispatch(RefSelection selection) {
        if (!AbstractCommitPanel.checkModifiable(this.refName, selection, this.repository.getDialogParent())) {
            return;
        }
        // apply runs only from inside the guard's callback.
        this.scheduler.confirmModifyPushed(selection.getCommits(), () -> apply(selection));
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selectable) {
        return matchesEvent((RepositoryNode) selectable);
    }

    @Override
    protected void performOn(@NotNull Object e) {
        handleEvent((RepositoryNode) e);
    }
}
