/*
 * Revision menu action that hands its editor and panel arguments to the base menu and supplies
 * only its own label.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyInnerLineToMiddleAction extends AbstractRevisionMenu {
    final MergeController owner;

    ApplyInnerLineToMiddleAction(MergeController owner, boolean sourceEditor, AbstractHistoryPanel sourceSelection, AbstractHistoryPanel target) {
        super(sourceEditor, sourceSelection, target);
        this.owner = owner;
    }

    @Override
    @Nullable
    protected String getLabel() {
        // Falls back to the built-in text when the controller has no label set.
        return owner.labels != null ? owner.labels.innerLineLabel : "Apply Inner-line Difference to Middle";
    }
}
