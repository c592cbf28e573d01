/*
 * The constructor copies the ref settings' current grouping value into the action's checked state,
 * so the toggle starts in step with the model. Performing the action writes the checked state back
 * and refreshes the model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Toggle action mirroring the graph model's cluster-commits-by-branch option; applicable to every node.
 */
final class GroupCommitsByBranchAction extends ProjectActionBase<RepositoryNode> {
    private final GraphModel graphModel;

    public GroupCommitsByBranchAction(@NotNull final GraphModel graphModel, @NotNull final RepositoryNode currentNode) {
        super(currentNode);
        if (graphModel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (currentNode == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        this.graphModel = graphModel;
        this.setSelectable(true);
        this.setSelected(graphModel.getRefSettings().isGroupCommitsByBranch());
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return true;
    }

    @Override
    protected void performOn(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.graphModel.getRefSettings().setGroupCommitsByBranch(this.isSelected());
        // The refresh comes after the setting is written, so it sees the new value.
        this.graphModel.refresh();
    }
}
