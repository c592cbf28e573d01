package norterex;

/**
 * Listens to a merge model while its blocks are computed: told of the lines of the document,
 * then that the blocks are done.
 */
public interface ModelListener {
    /**
     * Called with the document and the model whose line objects stand for its lines, before
     * the blocks are computed.
     */
    void onLinesChanged(TextDocumentAdapter document, DiffDocument model);

    void onFinished();
}
