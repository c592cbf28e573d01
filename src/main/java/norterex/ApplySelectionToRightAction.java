/*
 * Selection menu action that targets the right side of each split node, labelled from the
 * controller's label set when present.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplySelectionToRightAction extends AbstractSelectionMenu {
    final MergeController owner;

    ApplySelectionToRightAction(MergeController owner, boolean name, AbstractHistoryPanel menuShell, AbstractHistoryPanel context, String type) {
        super(name, menuShell, context, type);
        this.owner = owner;
    }

    /**
     * Throws ClassCastException unless the node is a SplitNode.
     */
    protected DiffNode mapPosition(DiffNode node) {
        return ((SplitNode) node).getRight();
    }

    @Override
    @Nullable
    protected String getLabel() {
        return owner.labels != null ? owner.labels.selectionLabel : "Apply Selection to Right";
    }

    @Override
    protected ChainItem toTarget(ChainItem item) {
        // Every item goes through mapPosition, so each must be a DiffNode backed by a SplitNode.
        return mapPosition((DiffNode) item);
    }
}
