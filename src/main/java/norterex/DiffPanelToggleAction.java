/*
 * Selection action that asks the panel to navigate to a change on the side chosen at construction;
 * it accepts a view only while the panel reports a navigable change on that side.
 */
package norterex;

public class DiffPanelToggleAction extends SelectionActionBase {
    private final AbstractPanel diffPanel;
    private final boolean leftSide;

    public DiffPanelToggleAction(AbstractPanel diffPanel, boolean leftSide) {
        super(diffPanel);
        this.diffPanel = diffPanel;
        this.leftSide = leftSide;
    }

    @Override
    protected boolean accepts(EditorPane view) {
        return this.diffPanel.hasNavigableChange(this.leftSide);
    }

    @Override
    protected void perform(EditorPane view) {
        this.diffPanel.navigateChange(this.leftSide);
    }
}
