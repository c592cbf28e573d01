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
        // The length stands in as the version, so an edit that keeps the length gives the same
        // version.
        return model.getLength();
    }
}
