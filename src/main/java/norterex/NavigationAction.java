/*
 * Menu action that applies one linked block onto the other through the diff panel's applyRange.
 * Forward passes source then target with true; backward swaps them and passes false, so, when
 * built by DiffActionFactory, the left pane's block always comes first.
 */
package norterex;

final class NavigationAction extends UiAction {
    final boolean forward;
    final AbstractPanel diffPanel;
    final LinkedBlock fromLine;
    final LinkedBlock toLine;

    NavigationAction(String navigationText, boolean isNext, AbstractPanel diffPanel, LinkedBlock sourceLine, LinkedBlock targetLine) {
        super(navigationText);
        this.forward = isNext;
        this.diffPanel = diffPanel;
        this.fromLine = sourceLine;
        this.toLine = targetLine;
    }

    @Override
    protected void executeAction() {
        if (this.forward) {
            this.diffPanel.applyRange(this.fromLine, this.toLine, true);
        } else {
            this.diffPanel.applyRange(this.toLine, this.fromLine, false);
        }

    }
}
