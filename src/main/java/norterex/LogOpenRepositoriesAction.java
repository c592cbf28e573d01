package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A debug command that logs which repositories are open.
 */
public class LogOpenRepositoriesAction extends UiAction {
    @NotNull private final AbstractRepositoryFactory pool;

    public LogOpenRepositoriesAction(@NotNull AbstractRepositoryFactory pool) {
        this.pool = pool;
    }

    protected void executeAction() {
        pool.dumpOpenRepositories();
    }
}
