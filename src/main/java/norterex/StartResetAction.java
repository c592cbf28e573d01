/*
 * Project action that starts a reset from the selected repository node to the commit shown in its
 * details. It is offered only when the node has a head and its details exist and are not expanded.
 * Running it passes the head, the commit and the stored collaborators to the reset task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StartResetAction extends ProjectActionBase {
    private final Settings settings;
    private final StashSettingsProvider dataSource;
    private final ViewActionContext actions;
    private final BranchCallback changes;

    public StartResetAction(@NotNull RepositoryNode node, @NotNull Settings settings, @NotNull StashSettingsProvider dataSource, @NotNull ViewActionContext actions, @NotNull BranchCallback changes) {
        super(node);
        this.settings = settings;
        this.dataSource = dataSource;
        this.actions = actions;
        this.changes = changes;
        // Registers itself only after all fields are assigned.
        register();
    }

    protected boolean isAvailable(@NotNull RepositoryNode node) {
        ItemDetails details = node.getDetails(false);
        return node.getHead() != null && details != null && !details.isExpanded();
    }

    protected void openTab(@NotNull RepositoryNode node) {
        // Assumes the availability check has passed; checkNotNull guards both the details and
        // their commit.
        ItemDetails details = Assertions.checkNotNull(node.getDetails(false));
        StartResetTask.startReset(node.getHead(), Assertions.checkNotNull(details.getCommit()), this.settings, this.dataSource, this.changes, this.actions);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object selectable) {
        return isAvailable((RepositoryNode) selectable);
    }

    @Override
    protected void performOn(@NotNull Object obj) {
        openTab((RepositoryNode) obj);
    }
}
