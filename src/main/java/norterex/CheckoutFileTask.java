/*
 * Context-menu action that checks out the single selected item of a commits view into the node's
 * repository. isApplicable gates it on a head and exactly resolvable details. executeOn builds a
 * checkout runner from the task queue, settings, suppression store and dialog parent, then hands
 * the item and runner to CheckoutSelection.checkoutAny. The untyped hooks isApplicableTo and
 * performOn cast to RepositoryNode and delegate to the typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CheckoutFileTask extends ProjectActionBase {
    private final ViewActionContext repository;
    private final StashSettingsProvider monitor;
    private final BranchCallback settings;

    public CheckoutFileTask(@NotNull RepositoryNode node, @NotNull ViewActionContext repository, @NotNull StashSettingsProvider monitor, @NotNull BranchCallback settings) {
        super(node);
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (repository == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (monitor == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("Argument " + "3" + " for @NotNull parameter must not be null");
        }
        this.repository = repository;
        this.monitor = monitor;
        this.settings = settings;
        // Registers only after all fields are assigned, so a callback triggered by registration
        // sees a fully built action.
        this.register();
    }

    protected boolean isApplicable(@NotNull RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Needs both a head snapshot and details for the selection; getDetails(false) returning
        // null disables the action.
        return node.getHead() != null && node.getDetails(false) != null;
    }

    protected void executeOn(@NotNull RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // checkNotNull relies on isApplicable having seen non-null details for this node; if the
        // selection changed in between, this fails instead of checking out nothing.
        ItemDetails itemDetails = Assertions.checkNotNull(node.getDetails(false));
        GitRepoSnapshot targetRepository = node.getHead();
        // The same task queue is passed to the runner and to checkoutAny, so the checkout and its
        // follow-up steps share one queue.
        ObjectConsumer gitRunner = CheckoutSelection.checkoutAction(targetRepository, this.repository.getTaskQueue(), this.monitor, this.settings, this.repository.getSuppressionStore(), this.settings.getDialogParent());
        CheckoutSelection.checkoutAny(itemDetails, targetRepository, this.repository.getTaskQueue(), gitRunner);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // The cast assumes only RepositoryNode instances reach this action; any other object
        // fails with ClassCastException.
        return this.isApplicable((RepositoryNode)item);
    }

    @Override
    protected void performOn(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // Same cast as isApplicableTo: only RepositoryNode objects may reach performOn.
        this.executeOn((RepositoryNode)object);
    }
}
