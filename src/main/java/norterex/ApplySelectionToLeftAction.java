/*
 * Menu action that applies the current selection to the left pane. AbstractSelectionMenu passes it
 * items, and toTarget maps each one to the left SplitBlock of a SplitNode.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplySelectionToLeftAction extends AbstractSelectionMenu {
    final MergeController diffSide;

    ApplySelectionToLeftAction(MergeController paramDiffSide2, boolean paramBoolean, AbstractHistoryPanel paramAbstractHistoryPanel1, AbstractHistoryPanel paramAbstractHistoryPanel2, String paramString) {
        super(paramBoolean, paramAbstractHistoryPanel1, paramAbstractHistoryPanel2, paramString);
        this.diffSide = paramDiffSide2;
    }

    protected DiffNode toTargetNode(DiffNode paramDiffNode) {
        // The node must be a SplitNode; any other DiffNode fails the cast with ClassCastException.
        SplitNode localSplitNode = (SplitNode) paramDiffNode;
        return localSplitNode.getLeft();
    }

    @Override
    @Nullable
    protected String getLabel() {
        // Returns null when the controller has a label set, and fixed text otherwise.
        return this.diffSide.labels != null ? null : "Apply Selection to Left";
    }

    @Override
    protected ChainItem toTarget(ChainItem paramChainItem) {
        // Every item passed in must be a DiffNode, because it is cast before mapping.
        return toTargetNode((DiffNode) paramChainItem);
    }
}
