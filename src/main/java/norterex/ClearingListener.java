package norterex;

/**
 * The model listener for a merge view that marks no conflicts: it clears the conflict mark of
 * every line, so that only marks set afterwards remain.
 */
final class ClearingListener implements ModelListener {
    @Override
    public void onLinesChanged(TextDocumentAdapter document, DiffDocument model) {
        for (int line = 0; line < model.getLineCount(); line++) {
            Object lineObject = model.getLineObject(line);
            if (lineObject instanceof DiffItem) {
                ((DiffItem) lineObject).setConflict(false);
            }
        }
    }

    @Override
    public void onFinished() {
    }
}
