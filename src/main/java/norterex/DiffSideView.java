package norterex;

import org.jetbrains.annotations.NotNull;

class DiffSideView implements TextSource {

    private final TextDocumentAdapter model;

    public DiffSideView(TextDocumentAdapter model) {
        this.model = model;
    }

    /** Returns lines. */
    @Override
    @NotNull
    public String[] getLines() {
        return model.getAllLines();
    }

    /** Returns version. */
    @Override
    public long getVersion() {
        // Every edit of the document counts up its modification count.
        return model.getModCount();
    }
}
