package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the processors that turn the edits of a line diff into output: diff reads both texts as
 * lines, computes their edits and hands them to processEdits together with the lines.
 */
public abstract class LineDiffProcessor {
    /**
     * Options of the diff output, as given by the subclass.
     */
    protected final Map properties;

    protected LineDiffProcessor(@NotNull Map properties) {
        this.properties = properties;
    }

    protected abstract void processEdits(DiffChunk[] edits, LineSequence lines, LineSequence lines2, String encoding, Writer writer);

    /**
     * Neither stream is closed. Texts without differences give no call of processEdits.
     */
    public void diff(@NotNull InputStream left, @NotNull InputStream right, String encoding, Writer writer) throws IOException {
        LineSequence leftLines = CommitGraph2.readSequence(left);
        LineSequence rightLines = CommitGraph2.readSequence(right);
        List edits = CommitGraph2.layout(leftLines, rightLines);
        if (!edits.isEmpty()) {
            processEdits((DiffChunk[]) edits.toArray(new DiffChunk[0]), leftLines, rightLines, encoding, writer);
        }
    }
}
