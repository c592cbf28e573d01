package norterex;

class FocusRestoringAction extends UiAction {
    final UiAction delegate;
    final TextEditorPane job;
    final BlamePopup owner;

    FocusRestoringAction(BlamePopup sub, String name, UiAction task, TextEditorPane evt) {
        super(name);
        owner = sub;
        delegate = task;
        this.job = evt;
    }

    /**
     * Runs the delegate, and gives the focus back to the viewer's text when the viewer had it before
     * the button took it.
     */
    @Override
    protected void executeAction() {
        // Reads the hover flag before clearing, so the state is taken from before the delegate
        // changes anything.
        boolean mouseOver = owner.mouseInViewer;
        delegate.performWithoutWidget();
        if(mouseOver) DpiUtil.focusControl(job.getStyledText());
    }

}
