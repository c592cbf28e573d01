package norterex;

class CompletionTask2 extends UiAction {
    final UiAction delegate;
    final TextEditorPane job;
    final BlamePopup owner;

    CompletionTask2(BlamePopup sub, String name, UiAction task, TextEditorPane evt) {
        super(name);
        owner = sub;
        delegate = task;
        this.job = evt;
    }

    /**
     * Clears the delegate's widget, and refreshes the text widget only if the mouse was over the
     * viewer beforehand.
     */
    @Override
    protected void getIndex() {
        // Reads the hover flag before clearing, so the state is taken from before the delegate
        // changes anything.
        boolean mouseOver = owner.mouseInViewer;
        delegate.clearWidget();
        if(mouseOver) WidgetUtils.update(job.getStyledText());
    }

}
