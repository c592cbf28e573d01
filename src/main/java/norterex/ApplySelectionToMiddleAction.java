/*
 * Menu action that applies the current selection to the middle pane. It maps a SplitBlock to its
 * child SplitNode and takes its label from the otherSelectionToMiddle entry when a label set is
 * present.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplySelectionToMiddleAction extends AbstractSelectionMenu {
    final MergeController diffSide;

    ApplySelectionToMiddleAction(MergeController paramDiffSide2, boolean paramBoolean, AbstractHistoryPanel paramAbstractHistoryPanel1, AbstractHistoryPanel paramAbstractHistoryPanel2, String paramString) {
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
        // Differs from ApplySelectionToMiddleAltAction only in the label key it reads; both use
        // the same fallback text.
        return this.diffSide.labels != null ? this.diffSide.labels.otherSelectionToMiddle : "Apply Selection to Middle";
    }

    @Override
    protected ChainItem toTarget(ChainItem paramChainItem) {
        // The item must be a DiffNode and, through toTargetNode, a SplitBlock.
        return toTargetNode((DiffNode) paramChainItem);
    }
}
