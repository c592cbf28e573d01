/*
 * Reads a file's bytes at a given commit and splits them into lines, pairing each line with a hash
 * object built from either the raw bytes or a whitespace-collapsed copy. The static read resolves
 * the path and commit through the repository, skips any byte-order mark, and passes the rest to a
 * LineReader instance's splitLines. readRequired wraps read and turns a null result into an
 * IOException. Each instance owns two reusable 8 MiB buffers, so all calls on one instance share
 * them.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineReader {

    @NotNull
    public static BlockSplit readRequired(SourcedPath sourcedPath, GitRepository gitRepository, LineReader reader) throws IOException {
        BlockSplit result = read(sourcedPath, gitRepository, reader);
        if (result == null) {
            throw new IOException("Couldn't read '" + sourcedPath + "'");
        }

        return result;
    }

    @Nullable
    public static BlockSplit<LineSequence, Charset> read(SourcedPath sourcedPath, GitRepository gitRepository, LineReader reader) throws IOException {
        UnixPath thePath = sourcedPath.getPath();
        TextSource2 theTextSource = sourcedPath.getSource();
        GitRepository2 theGitRepository = gitRepository.getRepository();
        // A null here means no bytes came back for the path at that commit, which read reports by
        // returning null rather than throwing.
        byte[] bytes = GitRepository2.readFileAt(thePath, GitRepository2.requireCommit(theGitRepository, ObjectIds.toObjectId(theTextSource)), theGitRepository);
        if (bytes == null) {
            return null;
        }
        // The mark length also serves as the start offset for splitting, so mark bytes never reach
        // the first line; a found mark fixes the charset to UTF-8, otherwise the charset stays
        // null.
        int bomLength = CharsetDetectingReaderFactory.bomLength(bytes);
        Charset charset;
        if (bomLength > 0) {
            charset = StandardCharsets.UTF_8;
        } else {
            charset = null;
        }
        List<Payload> splitLines = reader.splitLines(bytes, bomLength);
        LineSequence seq = new LineSequence();
        for (Payload payload : splitLines) {
            seq.add(payload.getMeta());
        }


        return new BlockSplit(seq, charset);
    }


    private final boolean collapseWhitespace;
    private byte[] lineBuffer;
    private byte[] wordBuffer;

    public LineReader(boolean collapseWhitespace) {
        this.collapseWhitespace = collapseWhitespace;
        int maxLineLen = 8 * 1024 * 1024;
        this.lineBuffer = new byte[maxLineLen];
        this.wordBuffer = new byte[maxLineLen];
    }

    /**
     * Ends a line at each \n or \r and treats \r\n as one break; a final line without a break is
     * still emitted, but a trailing break adds no empty line. For example "a\r\nb" yields "a" and
     * "b", while "a\n\nb" yields "a", an empty line and "b".
     */
    public List splitLines(byte[] bytes, int offset) throws IOException {
        int linePos = 0;
        // Whether whitespace was seen since the last non-whitespace byte; leading whitespace is dropped
        boolean seenSpace = false;
        int wordLength = 0;
        List<Payload> x = new ArrayList<>();
        for (int i = offset; i < bytes.length; i++) {
            if (linePos >= lineBuffer.length) {
                throw new IOException("Line too long");
            }
            byte b = bytes[i];
            // Unix newline or Windows newline
            boolean eol = b == '\n' || b == '\r';
            if (!eol) {
                // Line end appendix 1. (non-eol ends)
                Checks.check();
                lineBuffer[linePos++] = b;

                // With collapsing on, runs of tab, vertical tab and space between words become one
                // space, and leading or trailing runs are dropped: "  a\t b " collapses to "a b"
                // while the line bytes keep the original text.
                if (collapseWhitespace) {
                    if ((b == '\11' || b == '\13') || b == '\40') {
                        // Whitespace
                        seenSpace = true;
                    } else {
                        if (seenSpace && wordLength > 0) {
                            wordBuffer[wordLength++] = '\40';
                        }

                        wordBuffer[wordLength++] = b;
                        seenSpace = false;
                    }
                }
            }

            // Line end appendix 2. (eol ends)
            if (eol || i == bytes.length - 1) {
                // If Windows newline, move forward
                if (b == '\r') {
                    if (i < bytes.length - 1 && bytes[i + 1] == '\n') {
                        i++;
                    }
                }

                // Store the acquired line data
                byte[] lineData = new byte[linePos];
                System.arraycopy(lineBuffer, 0, lineData, 0, linePos);
                byte[] wordData;
                if (wordLength != bytes.length && collapseWhitespace) {
                    wordData = new byte[wordLength];
                    System.arraycopy(wordBuffer, 0, wordData, 0, wordLength);
                } else {
                    wordData = lineData;
                }

                linePos = 0;
                wordLength = 0;
                x.add(new Payload(lineData, new LineHash(0L, wordData)));
            }
        }

        return x;
    }
}
