/*
 * Menu action for applying an inner-line difference to the left pane. The only thing it adds to
 * AbstractRevisionMenu is a label, which depends on whether the merge controller has a label set.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ApplyInnerLineToLeftAction extends AbstractRevisionMenu {
    final MergeController diffSide;

    ApplyInnerLineToLeftAction(MergeController paramDiffSide2, boolean paramBoolean, AbstractHistoryPanel paramAbstractHistoryPanel1, AbstractHistoryPanel paramAbstractHistoryPanel2) {
        super(paramBoolean, paramAbstractHistoryPanel1, paramAbstractHistoryPanel2);
        this.diffSide = paramDiffSide2;
    }

    @Override
    @Nullable
    protected String getLabel() {
        // When the controller has a label set, no label is returned; otherwise the fixed English
        // text is used.
        return this.diffSide.labels != null ? null : "Apply Inner-line Difference to Left";
    }
}
