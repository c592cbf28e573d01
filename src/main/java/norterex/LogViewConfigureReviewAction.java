/*
 * Action on repository nodes that sets up the review database. A node applies when it has a head
 * snapshot that the configurator says still needs initialization, and performing the action
 * configures that snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogViewConfigureReviewAction extends ProjectActionBase {
    private final ReviewDatabaseConfigurator store;

    public LogViewConfigureReviewAction(@NotNull ReviewContext context,
                                   @NotNull RepositoryNode node,
                                   @NotNull ViewActionContext settings) {

        super(node);
        this.store = new ReviewDatabaseConfigurator(context, settings);
        // Called after store is assigned, so any applicability check it triggers can use the
        // configurator.
        this.refreshEnabled();
    }

    protected boolean matchesFilter(@NotNull RepositoryNode node) {
        GitRepoSnapshot repository = node.getHead();
        // A node without a head never applies.
        return repository != null && this.store.needsInitialization(repository);
    }

    protected void addToStore(@NotNull RepositoryNode node) {
        this.store.configure(node.getHead());
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object node) {
        return this.matchesFilter((RepositoryNode) node);
    }

    @Override
    protected void performOn(@NotNull Object node) {
        this.addToStore((RepositoryNode) node);
    }


}
