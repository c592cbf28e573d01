/*
 * Menu action for applying an inner-line difference to the right pane. It only supplies a label,
 * taken from the controller's label set when one is present.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyInnerLineToRightAction extends AbstractRevisionMenu {
    final MergeController diffSide;

    ApplyInnerLineToRightAction(MergeController paramDiffSide2, boolean paramBoolean, AbstractHistoryPanel paramAbstractHistoryPanel1, AbstractHistoryPanel paramAbstractHistoryPanel2) {
        super(paramBoolean, paramAbstractHistoryPanel1, paramAbstractHistoryPanel2);
        this.diffSide = paramDiffSide2;
    }

    @Override
    @Nullable
    protected String getLabel() {
        // Falls back to the built-in English text when the controller's labels field is null.
        return this.diffSide.labels != null ? this.diffSide.labels.innerLineToRight : "Apply Inner-line Difference to Right";
    }
}
