/*
 * Menu action that applies a line to the middle pane. It maps a SplitBlock to its child SplitNode
 * and takes its label from the lineToMiddle entry of the controller's label set.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyLineToMiddleAltAction extends AbstractNamedRevisionMenu {
    final MergeController diffSide;

    ApplyLineToMiddleAltAction(MergeController paramDiffSide2, boolean paramBoolean, AbstractHistoryPanel paramAbstractHistoryPanel1, AbstractHistoryPanel paramAbstractHistoryPanel2, String paramString) {
        super(paramBoolean, paramAbstractHistoryPanel1, paramAbstractHistoryPanel2, paramString);
        this.diffSide = paramDiffSide2;
    }

    protected DiffNode toTargetNode(DiffNode paramDiffNode) {
        // Only a SplitBlock is accepted; other DiffNode types fail the cast.
        SplitBlock localSplitBlock = (SplitBlock) paramDiffNode;
        return localSplitBlock.getChild();
    }

    @Override
    @Nullable
    protected String getLabel() {
        // Uses lineToMiddle, whereas ApplyLineToMiddleAction reads otherLineToMiddle; both fall
        // back to the same English text.
        return this.diffSide.labels != null ? this.diffSide.labels.lineToMiddle : "Apply Line to Middle";
    }

    @Override
    protected ChainItem toTarget(ChainItem paramChainItem) {
        // The item must be a DiffNode and, through toTargetNode, a SplitBlock.
        return toTargetNode((DiffNode) paramChainItem);
    }
}
