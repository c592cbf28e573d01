/*
 * Named revision menu action that sends each chain item to the right side of its split node,
 * labelled from the controller's label set or a fixed text.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyLineToRightAction extends AbstractNamedRevisionMenu {
    final MergeController owner;

    ApplyLineToRightAction(MergeController owner, boolean name, AbstractHistoryPanel sourceEditor, AbstractHistoryPanel sourceSelection, String resolver) {
        super(name, sourceEditor, sourceSelection, resolver);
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
        return owner.labels != null ? owner.labels.lineLabel : "Apply Line to Right";
    }

    @Override
    protected ChainItem toTarget(ChainItem item) {
        // The item is cast to DiffNode first, so a non-diff item fails here.
        return mapPosition((DiffNode) item);
    }
}
