/*
 * Toggle action that passes its checked state to the commit graph view's include-tracked-branches
 * setting. It starts checked when the view reports that settings are enabled. isApplicableTo
 * accepts every node. computeApplicable returns true only while the branches view is focused and
 * the branch selection holds a single branch, tag or remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class FilterableAction extends ProjectActionBase<RepositoryNode> {
    private final CommitGraphView view;

    public FilterableAction(@NotNull final CommitGraphView view, final RepositoryNode currentNode) {
        super(currentNode);
        if (view == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.view = view;
        this.setSelectable(true);
        this.setSelected(view.isSettingsEnabled());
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
    protected boolean computeApplicable(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (node.isBranchesFocused()) {
            final BranchSelectionState nodeFilter = node.getBranchSelection();
            // Any one of the three single-item cases is enough; for example, one selected tag
            // enables the action even with no branch selected.
            return nodeFilter.hasSingleBranch() || nodeFilter.hasSingleTag() || nodeFilter.hasSingleRemote();
        }
        return false;
    }

    @Override
    protected void performOn(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Passes the action's current checked state, not a value read from the node.
        this.view.setIncludeTrackedBranches(this.isSelected());
    }
}
