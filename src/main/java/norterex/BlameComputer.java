/*
 * Builds a blame layer for one file revision and ties each of its lines back to the lines of an
 * earlier revision held in the store. blame reads the new blob, splits it into Payload lines
 * (bytes plus a hash), adds the revision to the store and links it to the old node. toLineSet and
 * CommitGraph2.layout then diff both line lists by hash, and applyEdits walks the chunks, using
 * copyLine for unchanged lines and mapLineRanges to spread each changed line over old lines. The
 * store is the shared state every step writes into, and one RevWalk serves all commit lookups.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameComputer {
    private static final Logger2 log;
    /**
     * Names of installed charsets whose decoder averages exactly one char per byte; filled once in
     * the static block.
     */
    private static final Set singleByteCharsets = new HashSet();
    private static final Set ignoredCharsets = new HashSet();

    private final Node2 store;
    private final GitRepository2 repo;
    private final RevWalk revWalk;
    private final LineReader lineParser;

    static {
        log = LoggerFactory.getLogger("deepgit.blame.lines");

        // collect the charsets that decode one char per byte
        for (Object o : Charset.availableCharsets().values()) {
            Charset cs = (Charset) o;
            CharsetDecoder decoder = cs.newDecoder();
            if (decoder.averageCharsPerByte() == 1.0F) {
                singleByteCharsets.add(cs.name());
            }
        }

    }

    // For each source line, the first and last target line it maps to.
    public static int[][] mapLineRanges(int srcStart, int srcEnd, int dstStart, int dstEnd) {
        // Ranges are inclusive, so srcEnd must be at least srcStart - 1: srcStart - 1 yields an
        // empty array, and anything lower makes the allocation throw. With more target lines than
        // source lines, each source line claims the span from its interpolated start up to the
        // line before the next start. For example, if interpolate gave starts 0 and 2 for src 0..1
        // over dst 0..3, the result is [0,1] and [2,3]. Otherwise each source line maps to the
        // single target line interpolate picks.
        int srcSize = srcEnd - srcStart + 1;
        int dstSize = dstEnd - dstStart + 1;
        int[][] result = new int[srcSize][2];
        if (srcSize != 0 && srcSize < dstSize) {
            for (int i = 0; i < srcSize; ++i) {
                int dstPosStart = AnnotateLines.interpolate(srcStart, srcEnd, srcStart + i, dstStart, dstEnd);
                result[i][0] = dstPosStart;
                if (i > 0) {
                    result[i - 1][1] = dstPosStart - 1;
                }
            }
            // Set after the loop because no later start exists to derive the last end from.
            result[srcSize - 1][1] = dstEnd;
        } else {
            for (int i = 0; i < srcSize; ++i) {
                int dstPosStart = AnnotateLines.interpolate(srcStart, srcEnd, srcStart + i, dstStart, dstEnd);
                result[i][0] = dstPosStart;
                result[i][1] = dstPosStart;
            }
        }

        for (int[] aResult : result) {
            Assertions.check(aResult[0] <= aResult[1]);
        }

        return result;
    }

    /**
     * The RevWalk is opened once here, so every blame call on this instance parses commits through
     * the same walk.
     */
    public BlameComputer(@NotNull Node2 store, @NotNull GitRepository2 repo, @NotNull LineReader lineParser) {
        this.store = store;
        this.repo = repo;
        this.revWalk = repo.newRevWalk();
        this.lineParser = lineParser;
    }

    /**
     * Adds newEntry's revision to the store, passes left to store.link with the node for oldEntry
     * (or null), and fills the new node with one line per line of content. The new revision must
     * not already be in the store, or the assertion fails. Without an old node every line starts
     * fresh; with one, lines are diffed and attributed through applyEdits. Both paths return null,
     * leaving the results in the store.
     */
    @Nullable
    @SneakyThrows
    public TextSource2 blame(@Nullable BlameEntry oldEntry, @NotNull BlameEntry newEntry, boolean left) {
        DockTreeNode oldFile = oldEntry != null ? this.store.find(oldEntry.revision) : null;
        List oldLines = null;
        boolean oldLazy = false;
        if (oldFile != null) {
            oldLines = new ArrayList();
            oldLazy = oldFile.isLazy();
            List oldBlameLines = oldFile.getChildrenView();

            for (final Object o : oldBlameLines) {
                FileLine bl = (FileLine) o;
                Payload lc = new Payload(bl.getContent(), bl.getHash());
                oldLines.add(lc);
            }
        }

        Assertions.check(this.store.find(newEntry.revision) == null);
        RevCommit newCommit = this.revWalk.parseCommit(ObjectIds.toObjectId(newEntry.revision.getSource()));
        Charset encoding = this.store.getCharset();
        boolean binary = false;
        DockTreeNode newFile = null;

        List newLines;
        boolean bomPresent;
        try {
            UnixPath file = newEntry.revision.getPath();
            byte[] content = this.readBlob(newEntry);
            binary = content != null && RawText.isBinary(content);
            if (binary) {
                newLines = encodeLines(readLines(newEntry, this.repo));
            } else {
                bomPresent = false;
                // A BOM or valid UTF-8 switches the line encoding to UTF-8 and sets bomPresent in
                // both cases, so the offset below is whatever bomLength reports.
                if (content != null && (CharsetDetectingReaderFactory.bomLength(content) > 0 || CharsetDetectingReaderFactory.isValidUtf8(content))) {
                    encoding = StandardCharsets.UTF_8;
                    bomPresent = true;
                }

                if (content != null) {
                    int offset = bomPresent ? CharsetDetectingReaderFactory.bomLength(content) : 0;
                    newLines = this.lineParser.splitLines(content, offset);
                } else {
                    // With no blob read, readLines gives the single "No file" line for non-regular
                    // entries.
                    newLines = encodeLines(readLines(newEntry, this.repo));
                }
            }

            RevisionKey newKey = new RevisionKey(newCommit, file);
            newFile = this.store.add(newKey, binary, isRegularFile(newEntry));
        } catch (IOException e) {
            throw new NorteRexException(e);
        }

        this.store.link(newFile, oldFile, left);
        if (oldFile == null) {
            // First revision: every line gets no previous line, cause or old node and is marked
            // not original.
            for (int i = 0; i < newLines.size(); ++i) {
                Payload lc = (Payload) newLines.get(i);
                FileLine b = newFile.createChild(lc.getData(), lc.getMeta(), null, encoding);
                b.bindTo(newFile.getModel(), newFile);
                b.setOriginal(false);
                b.initialize(b, newFile, null, null, null, false);
            }

            return null;
        } else {
            DockTreeNode initialFile = oldFile;
            DockTreeNode currentFile = oldFile;

            // Climbs through visible parents until a closable node or the top; that node becomes
            // the diff base, so applyEdits indexes its children, not oldFile's.
            while (!currentFile.isClosable()) {
                DockTreeNode next = currentFile.getVisibleParent(true);
                if (next == null) {
                    break;
                }

                currentFile = next;
            }

            List lines = null;
            boolean lazy;
            if (currentFile != initialFile) {
                lines = new ArrayList();

                for (final Object o : currentFile.getChildrenView()) {
                    FileLine oldLine = (FileLine) o;
                    lines.add(new Payload(oldLine.getContent(), oldLine.getHash()));
                }

                lazy = currentFile.isLazy();
            } else {
                lines = oldLines;
                lazy = oldLazy;
            }

            List<DiffChunk> edits;
            // Lazy or binary bases are not diffed: one chunk spanning both whole files makes every
            // new line changed. An empty side gets end -1, meaning zero lines.
            if (!lazy && !binary) {
                LineSequence oldSet = toLineSet(lines);
                LineSequence newSet = toLineSet(newLines);
                edits = CommitGraph2.layout(oldSet, newSet);
            } else {
                edits = Collections.singletonList(new DiffChunk("different", 0, lines.size() - 1, 0, newLines.size() - 1));
            }

            applyEdits(edits, lines, newLines, currentFile, newFile, encoding);
            return null;
        }
    }

    @Nullable
    private byte[] readBlob(BlameEntry entry) throws NorteRexException {
        return !isRegularFile(entry) ? null : GitRepository2.readBlob(this.repo, entry.objectId);
    }

    /**
     * Only the hashes go in, so the diff treats lines with equal hashes as equal even when their
     * bytes differ.
     */
    private static LineSequence toLineSet(List lines) {
        LineSequence set = new LineSequence();

        for (final Object line1 : lines) {
            Payload line = (Payload) line1;
            set.add(line.getMeta());
        }

        return set;
    }

    /**
     * Non-regular entries get the single line "No file"; otherwise describeBinary fills the list
     * from a fresh stream over the blob.
     */
    @NotNull
    private static List readLines(@NotNull final BlameEntry entry, @NotNull final GitRepository2 repo) throws RepoException, StreamReadException {
        List lines = new ArrayList();
        if (!isRegularFile(entry)) {
            List noFileLines = Collections.singletonList("No file");
            return noFileLines;
        } else {
            ComparedFile.describeBinary(
                    new InvalidCharacterInfo(),
                    lines,
                    () -> {
                        // Read failures are rewrapped as StreamReadException, the type readLines
                        // declares.
                        try {
                            return new ByteArrayInputStream(GitRepository2.readBlob(repo, entry.objectId));
                        } catch (NorteRexException e) {
                            throw new StreamReadException(e);
                        }
                    }
            );

            return lines;
        }
    }

    private static boolean isRegularFile(BlameEntry entry) {
        return entry.mode == FileMode.REGULAR_FILE || entry.mode == FileMode.EXECUTABLE_FILE;
    }

    private static List encodeLines(@NotNull List strings) {
        List lines = new ArrayList();

        for (final Object string1 : strings) {
            String string = (String) string1;
            byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
            Payload line = new Payload(bytes, new LineHash(0L, bytes));
            lines.add(line);
        }

        return lines;
    }

    private static void applyEdits(List oldEdits, List oldLines, List newLines, DockTreeNode oldFile, DockTreeNode newFile, @Nullable Charset encoding) {
        int oldPos = 0;
        int newPos = 0;

        for (final Object oldEdit : oldEdits) {
            DiffChunk e = (DiffChunk) oldEdit;
            int oldStart = e.getStartOld();

            while (oldPos < oldStart) {
                copyLine((Payload) newLines.get(newPos), (Payload) oldLines.get(oldPos), newFile, oldFile, encoding, oldPos);
                ++oldPos;
                ++newPos;
            }

            int[][] lineRanges = mapLineRanges(e.getStartNew(), e.getEndNew(), e.getStartOld(), e.getEndOld());

            Payload lc;
            for (int i = e.getStartNew(); i <= e.getEndNew(); ++i) {
                lc = (Payload) newLines.get(i);
                FileLine b = newFile.createChild(lc.getData(), lc.getMeta(), null, encoding);
                b.bindTo(newFile.getModel(), newFile);
                // Original only when the chunk replaced as many lines as it added.
                b.setOriginal(e.getOldLength() == e.getNewLength());
                int[] holder = lineRanges[i - e.getStartNew()];
                int oldSvnStart = holder[0];
                int oldSvnEnd = holder[1];
                int oldFileSize = oldFile.getChildCount();
                Assertions.check(oldSvnStart < oldFileSize && oldSvnEnd < oldFileSize || oldFileSize == 0);
                FileLine cause = null;
                FileLine previous = null;
                if (oldFileSize > 0) {
                    // previous is the first old line of the span and cause the last; a one-line
                    // span uses one line for both.
                    previous = Assertions.checkNotNull(oldFile.getChild(oldSvnStart));
                    cause = Assertions.checkNotNull(oldFile.getChild(oldSvnEnd));
                    b.link(previous, cause, oldFile);
                }

                // The final flag marks pure insertions, chunks that removed no old line.
                b.initialize(b, newFile, previous, cause, oldFile, e.getOldLength() == 0);
            }

            oldPos = e.getEndOld() + 1;
            newPos = e.getEndNew() + 1;
        }

        while (oldPos < oldLines.size()) {
            copyLine((Payload) newLines.get(newPos), (Payload) oldLines.get(oldPos), newFile, oldFile, encoding, oldPos);
            ++oldPos;
            ++newPos;
        }

        // Each new line must have produced exactly one child of the new node.
        Assertions.check(newLines.size() == newFile.getChildCount());
    }

    /**
     * Lines with identical bytes reuse the old FileLine object itself, so both revisions share it.
     * Differing bytes, possible because the diff compares hashes, get a new original line. It is
     * linked to the old line as previous and cause, and copies that line's previous line, tree,
     * change range and change nodes.
     */
    private static void copyLine(Payload newLine, Payload oldLine, DockTreeNode newFile, DockTreeNode oldFile, @Nullable Charset encoding, int i) {
        FileLine oldBlameLine = oldFile.getChild(i);
        if (Arrays.equals(newLine.getData(), oldLine.getData())) {
            newFile.addChild(oldBlameLine);
        } else {
            FileLine b = newFile.createChild(newLine.getData(), newLine.getMeta(), null, encoding);
            b.bindTo(newFile.getModel(), newFile);
            b.setOriginal(true);
            b.link(oldBlameLine, oldBlameLine, oldFile);
            b.initialize(oldBlameLine.getPreviousLine(), oldBlameLine.getTree(), oldBlameLine.getChangeStart(), oldBlameLine.getChangeEnd(), oldBlameLine.getChangeNodes(), false);
        }

    }
}
