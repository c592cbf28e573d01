package norterex;

import lombok.SneakyThrows;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps line numbers of an "old" text to a "new" text by way of a common base text.
 */
class FileLineMapping {

    private final LineSequence oldText;
    private final LineSequence newText;

    private final List oldBlocks;
    private final List newBlocks;

    /**
     * Loads the given files at their commits and creates a line mapping between them.
     *
     * @param oldCommit the old commit
     * @param oldFile the old file
     * @param newCommit the "new" commit in mapping
     * @param newFile the file to match the {@code oldFile}
     * @param baseCommit the base commit, or {@code null} to use an empty base text
     * @param baseFile the base file
     * @param repository the repository that owns the file and the commits
     * @return the created mapping, or {@code null} if a text is missing or binary
     * @throws IOException on I/O exception
     */
    @Nullable
    public static FileLineMapping compute(
        @NotNull AnnotateCommit oldCommit, @NotNull UnixPath oldFile,
        @NotNull AnnotateCommit newCommit, @NotNull UnixPath newFile,
        @Nullable AnnotateCommit baseCommit, @Nullable UnixPath baseFile,
        @NotNull Repository repository)
        throws IOException {

        LineSequence oldText = loadText(oldCommit, oldFile, repository);
        LineSequence newText = loadText(newCommit, newFile, repository);

        // Without a base commit an empty text is the base; baseFile is required only when
        // baseCommit is set.
        LineSequence baseText = baseCommit != null
            ? loadText(baseCommit, Assertions.checkNotNull(baseFile), repository)
            : LineSequenceComparator.read(new ByteArrayInputStream(new byte[0]), new byte[] { '\n' });

        // loadText returns null for a missing or binary file; any such side gives no mapping at
        // all.
        if (oldText == null || newText == null || baseText == null) // missing or binary
            return null;

        return create(oldText, newText, baseText);
    }

    /**
     * Maps lines from 'old' to 'new' by laying out the 'old' text against 'base'
     * and 'base' against 'new'.
     *
     * @param oldText "old" (original) text
     * @param newText "new" (modified) text
     * @param baseText a common base text
     * @return file (line) mapper for old-to-new orientation
     */
    static FileLineMapping create(LineSequence oldText, LineSequence newText, LineSequence baseText) {
        // oldBlocks relate old lines to base lines and newBlocks relate base lines to new lines;
        // mapLine chains them through the base.
        List oldBlocks = CommitGraph2.layout(oldText, baseText);
        List newBlocks = CommitGraph2.layout(baseText, newText);

        return new FileLineMapping(oldText, newText, oldBlocks, newBlocks);
    }

    private FileLineMapping(@NotNull LineSequence oldText, @NotNull LineSequence newText,
                            @NotNull List oldBlocks, @NotNull List newBlocks) {
        this.oldText = oldText;
        this.newText = newText;
        this.oldBlocks = oldBlocks;
        this.newBlocks = newBlocks;
    }

    /**
     * "Maps" the given line in the "old" commit passed in
     * {@link FileLineMapping#compute(AnnotateCommit, UnixPath, AnnotateCommit, UnixPath, AnnotateCommit, UnixPath, Repository)}
     * to the line in the "new" file passed in the same call.
     *
     * @param line0 the 0-based line number to map
     * @return the 0-based line number in the "new" file or {@code null}
     */
    @Nullable
    public Integer mapLine(int line0) {
        // find the blocks on both sides, then search a line with the same hash value

        DiffChunk oldBlock0 = null;
        // Takes the first block whose old range holds line0, with both bounds inclusive.
        for (DiffChunk block : (List<DiffChunk>) oldBlocks) {
            if (block.getStartOld() <= line0 && line0 <= block.getEndOld()) {
                oldBlock0 = block;
                break;
            }
        }

        // A line that no block covers has no mapping.
        if (oldBlock0 == null)
            return null;

        DiffChunk newBlock = null;
        for (DiffChunk block : (List<DiffChunk>) newBlocks) {
            // Picks the first new block whose base range overlaps the base side of oldBlock0;
            // Math.max keeps each upper bound at least at its start.
            int a1 = Math.max(block.getStartOld(), block.getEndOld());
            int a2 = Math.max(oldBlock0.getStartNew(), oldBlock0.getEndNew());

            if (a1 < oldBlock0.getStartNew() || block.getStartOld() > a2)
                continue;

            newBlock = block;
            break;
        }

        if (newBlock == null)
            return null;

        // Matching is by line hash only, so an identical line elsewhere in the block can be
        // returned.
        LineHash needle = oldText.getLine(line0);
        // Carries the offset through both blocks, e.g. line0 10, old block at 8 to 20, new block
        // at 18 to 30: 10 - 8 + 20 - 18 + 30 = 34.
        int approxLine0 = line0 - oldBlock0.getStartOld() + oldBlock0.getStartNew() - newBlock.getStartOld() + newBlock.getStartNew();

        // search the possibly near-matching lines first
        for (int i = Math.min(newBlock.getEndNew(), approxLine0); i >= newBlock.getStartNew(); i--) {
            if (newText.getLine(i).equals(needle))
                return i;
        }

        // Then searches after the estimate up to the block end; if no line has an equal hash, the
        // result is null.
        for (int i = Math.max(newBlock.getStartNew(), 1 + approxLine0); i <= newBlock.getEndNew(); i++) {
            if (newText.getLine(i).equals(needle))
                return i;
        }

        return null;
    }

    /**
     * Opens the file twice, because RawText.isBinary reads from the stream it checks; IOExceptions
     * are rethrown wrapped in NorteRexException.
     */
    @Nullable
    @SneakyThrows
    private static LineSequence loadText(AnnotateCommit commit, UnixPath file, Repository repository) {
        try {
            {
                InputStream input = GitRepositoryHandle.openFileStream(file, ObjectIds.wrapId(commit.getTreeId()), repository);
                if (input == null)
                    return null;

                try {
                    if (RawText.isBinary(input))
                        return null;

                } finally {
                    // Closed before the second open, so only one stream is open at a time.
                    input.close();
                }
            }

            {
                try (InputStream stream = GitRepositoryHandle.openFileStream(file, ObjectIds.wrapId(commit.getTreeId()), repository)) {
                    return CommitGraph2.readSequence(stream);
                }
            }

        } catch (IOException ex) {
            throw new NorteRexException(ex);
        }
    }

}
