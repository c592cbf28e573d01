/*
 * Turns each column visit from the selection model into a renderer switch on the view. For
 * changes-since it first copies the chosen commit into the highlight renderer, and for age it
 * first passes the reversed flag to the message renderer.
 */
package norterex;

class ViewListener implements ColumnListener {

    final AnnotateView view;

    ViewListener(AnnotateView view) {
        this.view = view;
    }

    @Override
    public void visitChangesSince(ChangesSinceColumn column) {
        view.highlightRenderer.setSelectedCommit(column.getSelectedChange());
        view.setRenderer(view.highlightRenderer);
    }

    @Override
    public void visitAge(AgeColumn column) {
        view.messageRenderer.setReversed(column.isReversed());
        view.setRenderer(view.messageRenderer);
    }

    @Override
    public void visitAuthor(AnnotateAuthorColumn column) {
        view.setRenderer(view.authorRenderer);
    }
}
